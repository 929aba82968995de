package nat;

import java.awt.geom.Point2D;

import robocode.Rules;

/**
 * An enemy shot, tracked as a circle that grows from fireLocation at the bullet's speed.
 */
final class Wave implements Cloneable {
    /** Our state from two scans back: absBearing from the enemy to us, dir and latvel. */
    public SurfStore scan;
    public boolean isFiringWave;
    public Point2D fireLocation;
    /** The danger stats the wave carries. */
    public double[] paintBucket;
    public double distanceTraveled;
    /** 1 once the front has passed the whole robot box. */
    public int status;
    /** Guess factors of the robot box that the wave has crossed; null until it reaches the box. */
    public Range hitRange;
    public boolean isHit;
    public boolean bulletHitBullet;

    private final double bulletVelocity;
    /** Guess factor 1 as an angle: the most a robot at speed 8 can move sideways. */
    public final double maxEscapeAngle;

    /**
     * Made on the tick after fireTime, whose update then brings the front to one tick's flight, so
     * that distanceTraveled is (now - fireTime) times the bullet's speed.
     */
    public Wave(final double bulletPower, final SurfStore scan, final long fireTime, final boolean isFiringWave) {
        this.scan = scan;
        this.isFiringWave = isFiringWave;
        // Robocode's bullet speed is 20 - 3 * power. Power 3 gives 11.
        bulletVelocity = 20 - 3 * bulletPower;
        // Power 3 gives asin(8 / 11), about 0.814 radians.
        maxEscapeAngle = Math.asin(Rules.MAX_VELOCITY / bulletVelocity);
    }

    /** Moves the front one tick on and takes in what it crosses of the 36 by 36 box at position. */
    public void update(final Point2D position) {
        distanceTraveled += bulletVelocity;
        // The band from inner to distanceTraveled is the ground the front crossed this tick. Box
        // points in it join hitRange.
        final double inner = distanceTraveled - bulletVelocity;
        final double[] xs = { position.getX() - 18, position.getX() + 18 };
        final double[] ys = { position.getY() - 18, position.getY() + 18 };
        double farthest = 0;
        for (double x : xs) {
            for (double y : ys) {
                final double d = fireLocation.distance(x, y);
                farthest = M.max(farthest, d);
                // This takes the corners inside the band. The side crossings below cover a band
                // that cuts the box with no corner in it.
                if (d >= inner && d <= distanceTraveled) {
                    take(x, y);
                }
            }
        }
        // Where the inner and outer circles cut the box's sides; where a circle misses a side the
        // square root is NaN and fails the tests.
        final double fx = fireLocation.getX(), fy = fireLocation.getY();
        for (double r : new double[] { inner, distanceTraveled }) {
            for (int i = 0; i < 2; i++) {
                for (int sign = -1; sign <= 1; sign += 2) {
                    final double y = fy + sign * M.sqrt(r * r - M.sqr(xs[i] - fx));
                    final double x = fx + sign * M.sqrt(r * r - M.sqr(ys[i] - fy));
                    if (y >= ys[0] && y <= ys[1]) {
                        take(xs[i], y);
                    }
                    if (x >= xs[0] && x <= xs[1]) {
                        take(x, ys[i]);
                    }
                }
            }
        }
        // status turns 1 only once the front has passed every corner. No code here sets it back.
        if (distanceTraveled > farthest) {
            status = 1;
        }
    }

    /** Grows hitRange to take in the guess factor of the point. */
    private void take(final double x, final double y) {
        // The offset is normalized before scaling, so a bearing across +-PI does not jump.
        // scan.dir flips the sign, so positive guess factors always mean the same turn direction.
        final double gf = M.normalRelativeAngle(M.getAngle(fireLocation, new Point2D.Double(x, y)) - scan.absBearing)
                * scan.dir / maxEscapeAngle;
        // hitRange stays null until the first point is taken, and afterwards it only grows.
        hitRange = hitRange == null ? new Range(gf, gf) : hitRange.grow(new Range(gf, gf));
    }

    @Override
    public Wave clone() {
        try {
            // The copy is shallow: scan, fireLocation and paintBucket are shared with the
            // original.
            return (Wave) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
