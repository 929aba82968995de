package nat;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

/**
 * The robot's math: table sine and cosine, angles in Robocode's convention (heading 0 points
 * along +y, angles grow clockwise) and the bullet rules.
 */
final class M {

    /** Table entries over one turn; a power of two so an index wraps with a mask. */
    private static final int SIN_TABLE_SIZE = 1 << 16;
    /**
     * Table entries per radian: 65536 / (2 * PI), about 10430.4.
     */
    private static final double TABLE_STEP = SIN_TABLE_SIZE / (2 * Math.PI);
    private static final double[] sinTable = new double[SIN_TABLE_SIZE];

    /** Prevent instanciation. */
    private M() {
    }

    /** Fills the sine table; called once before any other method. */
    public static void init() {
        for (int i = 0; i < SIN_TABLE_SIZE; i++) {
            sinTable[i] = Math.sin(i / TABLE_STEP);
        }
    }

    public static double sin(final double angle) {
        // Rounds to the nearest entry, so the result is off by at most half a step, about 4.8e-5
        // radians. The mask wraps any index, negative ones too, into 0 to 65535.
        return sinTable[(int) Math.round(angle * TABLE_STEP) & (SIN_TABLE_SIZE - 1)];
    }

    public static double cos(final double angle) {
        // cos(a) = sin(a + PI/2), read from the same table.
        return sin(angle + Math.PI / 2);
    }

    public static double sqrt(final double x) {
        return Math.sqrt(x);
    }

    public static double ceil(final double x) {
        return Math.ceil(x);
    }

    public static double abs(final double x) {
        return Math.abs(x);
    }

    public static double signum(final double x) {
        return Math.signum(x);
    }

    public static double sqr(final double x) {
        return x * x;
    }

    public static double min(final double a, final double b) {
        return Math.min(a, b);
    }

    public static double max(final double a, final double b) {
        return Math.max(a, b);
    }

    /** Value clamped into [min, max]. */
    public static double limit(final double min, final double value, final double max) {
        // When min exceeds max, the result is min.
        return Math.max(min, Math.min(value, max));
    }

    public static double normalRelativeAngle(final double angle) {
        return Utils.normalRelativeAngle(angle);
    }

    public static double normalAbsoluteAngle(final double angle) {
        return Utils.normalAbsoluteAngle(angle);
    }

    /** Absolute bearing from one point to another. */
    public static double getAngle(final Point2D from, final Point2D to) {
        // The x difference goes first, so the bearing is measured clockwise from +y. A point
        // straight to the right gives PI/2.
        return Math.atan2(to.getX() - from.getX(), to.getY() - from.getY());
    }

    /** The point at that bearing and distance from a point. */
    public static Point2D project(final Point2D from, final double angle, final double distance) {
        // x takes the sine and y the cosine, matching getAngle, so project(p, getAngle(p, q),
        // p.distance(q)) lands near q.
        return new Point2D.Double(from.getX() + sin(angle) * distance, from.getY() + cos(angle) * distance);
    }

    /** Most a robot can turn in one tick at that velocity, in radians. */
    public static double getTurnRate(final double velocity) {
        return Rules.getTurnRateRadians(velocity);
    }

    /** Energy a bullet of that power takes from the robot it hits. */
    public static double getBulletDamage(final double power) {
        return Rules.getBulletDamage(power);
    }

    /** Energy the shooter gets back when its bullet of that power hits. */
    public static double getHitRegneration(final double power) {
        return Rules.getBulletHitBonus(power);
    }
}
