package nat;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Robot that reads enemy shots from energy drops and tracks each shot as a Wave. It moves to the
 * side whose predicted hit range holds less logged danger.
 */
public class Pra extends AdvancedRobot {
    /**
     * 151 bins over guess factors -1 to +1.
     */
    double[] generalStats = new double[151];
    /**
     * Rows are picked by floor(|lateral velocity|), so row k holds speeds in [k, k+1); row 7 also
     * takes speed 8.
     */
    double[][] latVelStats = new double[8][151];

    public Point2D _myLocation;     // our bot's location
    public Point2D _enemyLocation;  // enemy bot's location

    public ArrayList<Wave> _enemyWaves;
    public ArrayList<SurfStore> _surfData;
    public double enemyDistance;
    /**
     * Static, so the value carries between rounds of one battle. Every change to enemy energy that
     * is not a shot must be applied here, or it is read as a shot.
     */
    public static double _oppEnergy = 100.0;

    /**
     * The field is shrunk by 18 on each side, half the 36 by 36 robot box drawn in onPaint. run
     * replaces it with the real battlefield size.
     */
    public static Rectangle2D.Double _fieldRect = new Rectangle2D.Double(18, 18, 764, 564);
    public static double WALL_STICK = 160;
    public double _bfWidth, _bfHeight;
    public static double preferredDistance = 375;

    int simpleMoveDirection = 1;

    static {
        M.init();
    }

    public void run() {
        if (getRoundNum() == 0) {
            // With r = 0 the buffer is overwritten, which seeds generalStats with a bump around
            // gf 0.
            logBuffer(new Range(-0.17, 0.17), generalStats, 0);
        }
        // Normal Initialization Stuff.
        _enemyWaves = new ArrayList<Wave>();
        _surfData = new ArrayList<SurfStore>();
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);

        // Also caches the battlefield size that wallSmoothing reads, so the movement code needs
        // run to have started.
        _fieldRect = new Rectangle2D.Double(18, 18, (_bfWidth = getBattleFieldWidth()) - 36,
                                            (_bfHeight = getBattleFieldHeight()) - 36);
        setColors(Color.orange,Color.black,Color.yellow);
        //Checks if the Radar is finished turning. If it is, sets if to turn right forever.
        while(true){
            // Spins only when the radar is idle; each scan sets a finite turn back toward the
            // enemy.
            if(getRadarTurnRemaining()==0.0){
                setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
            }
            execute();
        }
    }

    //Outputs specified string, in params, as a formatted line.
    public void log(String msg) {
        out.printf("%4d " + msg, getTime());
        out.println();
    }

    /**
     * onScannedRobot:  What to do when you see another robot
     */
    public void onScannedRobot(ScannedRobotEvent e) {
        _myLocation = new Point2D.Double(getX(), getY());

        // Record the surfing state for this tick
        SurfStore s = new SurfStore();
        SurfStore last = null;
        try {
            // On the first scan the list is empty, so get throws and last stays null.
            last = _surfData.get(0);
        } catch (Exception ex) {}

        enemyDistance = e.getDistance(); // To calculate distance for the GUI

        // Our own velocity across the line to the enemy. Its sign sets dir.
        double lateralVelocity = s.latvel = ((s.vel = getVelocity()) * Math.sin(e.getBearingRadians()));
        double absBearing = s.absBearing = e.getBearingRadians() + getHeadingRadians(); // enemies absolute Bearing
        // Our velocity along that line, positive while moving away from the enemy.
        s.advvel = getVelocity() * -Math.cos(e.getBearingRadians());
        // Only the stored bearing is reversed; the local absBearing still points at the enemy.
        s.absBearing += Math.PI; //add enemies absolute Bearing backwards
        //radar
        setTurnRadarRightRadians(Utils.normalRelativeAngle(
                absBearing - getRadarHeadingRadians()) * 2 );//turn 2x farther than radar
        //wave creation on enemy energy drop
        double bulletPower;
        // When nearly stopped, keep the previous direction, or 1 if there is none.
        s.dir = M.abs(getVelocity()) > .01 ?
                        lateralVelocity >= 0 ? 1 : -1 :
                        last == null ?
                                1 :
                                last.dir;
        s.scanPosition = M.project(_myLocation, absBearing, e.getDistance());
        // Stored newest first, so index 2 is the state from two scans back.
        _surfData.add(0, s);

        // A drop between 0.09 and 3.01 is taken as a shot. Three stored scans are needed for
        // get(2).
        if ((bulletPower = _oppEnergy - e.getEnergy()) < 3.01
                && bulletPower > .09 && _surfData.size() > 2) {
            // The shot is taken as fired on the previous tick.
            Wave ew = new Wave(bulletPower, _surfData.get(2), getTime() - 1, false);
            ew.isFiringWave = true;
            ew.fireLocation = _enemyLocation; // last tick known enemy position VERY important.
            ew.paintBucket = new double[generalStats.length];
            ArrayUtils.sum(ew.paintBucket, generalStats, latVelStatsRow(ew.scan));
            _enemyWaves.add(ew);
        }
        // Stored after the drop test so the next scan compares against this value.
        _oppEnergy = e.getEnergy();

        // update after EnemyWave detection, because that needs the previous enemy location as the source of the wave
        _enemyLocation = s.scanPosition;

        updateWaves();
        doSurfing();

        //GUN!
        //Aims at a random fraction of the enemy's lateral movement.
        double headingPlusBearing;
        // Aims at the enemy plus a random fraction of its lateral velocity / 15 radians; at
        // lateral speed 8 that is up to about 0.53.
        setTurnGunRightRadians(Utils.normalRelativeAngle(
            (headingPlusBearing = getHeadingRadians()+e.getBearingRadians())+Math.random()*e.getVelocity()/15*Math.sin(e.getHeadingRadians()-headingPlusBearing)
            -getGunHeadingRadians()));
        setFire(1.9);
    }

    //Used to update the waves you created.
    public void updateWaves() {
        // The i-- after remove keeps the next wave from being skipped.
        for (int i = 0; i < _enemyWaves.size(); i++) {
            Wave wave = _enemyWaves.get(i);
            wave.update(_myLocation);
            if (wave.status == 1) {
                // Only waves that hit us or hit our bullet are logged.
                if (wave.isHit || wave.bulletHitBullet) {
                    logHit(wave, wave.hitRange);
                }
                _enemyWaves.remove(i--);
            }
        }
    }

    //Gets a firing wave some position pt.
    public Wave getFiringWaveAt(Point2D pt) {
        Wave foundWave = null;
        for (Wave w : _enemyWaves) {
            // A wave matches if its front is within 20 of the point, and the first match in list
            // order wins.
            if (w.isFiringWave &&
                    M.abs(w.distanceTraveled - w.fireLocation.distance(pt)) < 20) {
                foundWave = w;
                break;
            }
        }
        return foundWave; // we pick the first wave, assuming older first.
    }

    //Gets a list of furthest waves from you.
    public Wave[] getFurthestWaves() {
        // w is scratch space large enough for every wave. The loop insertion-sorts live firing
        // waves by distanceTraveled, furthest first.
        Wave[] w = _enemyWaves.toArray(new Wave[0]);
        int i = 0;
        for (Wave current : _enemyWaves) {
            if (current.isFiringWave && current.status != 1 && !current.isHit
                    && !current.bulletHitBullet) {
                int j;
                for (j = i - 1; j >= 0; j--) {
                    if (current.distanceTraveled > w[j].distanceTraveled) {
                        w[j + 1] = w[j];
                    } else {
                        break;
                    }
                }
                w[j + 1] = current; i++;
            }
        }
        // Only the first i entries hold sorted results.
        Wave[] result = new Wave[i];
        for (int k = 0; k < i; k++)
            result[k] = w[k];
        return result;
    }

    //Logs a hit range into the general and the lateral-velocity segmented stats.
    public void logHit(Wave ew, Range hitRange) {
        // generalStats takes 1 / 2.2 of the new bump, about 0.45, while the latVelStats row takes
        // 1 / 1.7, about 0.59.
        double[] temp = BinUtils.makeSmoothedBins(generalStats.length, hitRange);
        logBuffer(temp, generalStats, 1.2);
        logBuffer(temp, latVelStatsRow(ew.scan), .7);
    }

    //The latVelStats row for the lateral speed of a scan, the same row for reading and logging.
    double[] latVelStatsRow(SurfStore scan) {
        return latVelStats[(int)Math.min(latVelStats.length - 1, Math.floor(M.abs(scan.latvel)))];
    }

    //Logs buffer.
    public void logBuffer(Range hitRange, double[] buffer, double r) {
        double[] smoothed = BinUtils.makeSmoothedBins(generalStats.length, hitRange);
        for (int i = 0; i < buffer.length; i++) {
            // Weighted average with the old value weighted r. With r = 1.2, old 0.5 and new 1, the
            // result is (0.6 + 1) / 2.2, about 0.73.
            buffer[i] = (buffer[i] * r + smoothed[i]) / (r + 1);
        }
    }

    //Logs buffer.
    public void logBuffer(double[] hitRange, double[] buffer, double r) {
        for (int i = 0; i < buffer.length; i++) {
            // Same blend with a prepared array, so hitRange must be at least as long as buffer.
            buffer[i] = (buffer[i] * r + hitRange[i]) / (r + 1);
        }
    }

    /**
     * onHitRobot:  Be sure not to hit them!
     * You hit a robot, so enemy energy -.6f
     */
    public void onHitRobot(HitRobotEvent e) {
        // Ramming costs the enemy 0.6 energy; subtracting it keeps the drop from being read as a
        // shot.
        _oppEnergy -= Rules.ROBOT_HIT_DAMAGE;
    }

    /**
     * onHitByBullet:  Simple energy tracking.
     */
    public void onHitByBullet(HitByBulletEvent e) {
        // A hit on us raises their energy; adding it here keeps the next real drop visible.
        _oppEnergy += M.getHitRegneration(e.getBullet().getPower());

        // Figure out where it hit us, and trigger wave fronts appropriately
        Point2D bulletLocation = new Point2D.Double(e.getBullet().getX(),
                e.getBullet().getY());

        Wave wave = getFiringWaveAt(bulletLocation);
        if (wave == null) {
            log("ERROR: Bullet hit on non-existant wave!");
        } else {
            wave.isHit = true;
        }
    }

    /**
     * onBulletHit:  Simple energy tracking
     */
    public void onBulletHit(BulletHitEvent e) {
        // Our hits lower their energy; subtracting it keeps that loss from being read as a shot.
        _oppEnergy -= M.getBulletDamage(e.getBullet().getPower());
    }

    /**
     * onHitWall:  We hit a lovely wall. :)
     */
    public void onHitWall(HitWallEvent e) {
        log("WARNING: Hit wall!");
    }

    /**
     * onBulletHitBullet: Tracking the wave.
     */
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        Point2D bulletLocation = new Point2D.Double(e.getHitBullet().getX(), e.getHitBullet().getY());
        Wave wave = getFiringWaveAt(bulletLocation);
        if (wave == null) {
            log("ERROR: Bullet hit on non-existant wave!");
        } else {
            wave.bulletHitBullet = true;
        }
    }

    //Used to predict robots future performance.
    static class PredictionResult {
        /**
         * One point per simulated tick; the danger calculation uses only the last one.
         */
        List<Point2D> points = new ArrayList<Point2D>();
        Range resultHitRange; // if the wave were to hit, where would it hit us?
    }

    public PredictionResult predictPosition(Wave surfWave, int direction) { // 0 = stop
        MovementPredictor.PredictionStatus predictedPosition = new MovementPredictor.PredictionStatus(getX(), getY(),
                getHeadingRadians(), getVelocity(), getTime());
        // Cloned so the real wave is not advanced.
        Wave simulator = surfWave.clone();

        PredictionResult result = new PredictionResult();
        // Direction 0 means stopping: speed is capped at 0, while direction 1 still feeds the
        // angle math.
        double maxV = direction == 0 ? 0 : Rules.MAX_VELOCITY;
        if (direction == 0) direction = 1;

        double moveAngle;
        // Repeats one tick at a time until the cloned wave reaches status 1.
        do {

            moveAngle = wallSmoothing(predictedPosition,
                    M.getAngle(surfWave.fireLocation, predictedPosition) + direction * (Math.PI / 2),
                    direction, 1);
            double angleOffset = getDistanceControlledAngleOffset(Math.min(
                    predictedPosition.distance(_enemyLocation),
                    predictedPosition.distance(simulator.fireLocation)) );

            // Infinite distance so the predictor never brakes; speed is capped by maxV instead.
            predictedPosition = MovementPredictor.predict(predictedPosition,
                    moveAngle + angleOffset * direction, maxV, Double.POSITIVE_INFINITY, _fieldRect
                    );

            result.points.add(predictedPosition);

            simulator.update(predictedPosition);

        } while (simulator.status != 1);

        result.resultHitRange = simulator.hitRange;

        return result;
    }

    //Checks how dangerous it is to go in a certain direction, used with predictPosition.
    public double checkDanger(Wave wave, int dir) {
        PredictionResult result = predictPosition(wave, dir);
        // The stop option is not painted.
        if (dir != 0)
            paintingPosition.add(result);

        // Danger is the stats mass inside the hit range divided by the squared distance from the
        // end point to the enemy, so doubling that distance quarters the danger.
        return BinUtils.getTotalInRect(wave.paintBucket, result.resultHitRange) /
            (result.points.get(result.points.size()-1).distanceSq(_enemyLocation)) ;
    }
    ArrayList<PredictionResult> paintingPosition = new ArrayList<PredictionResult>();

    //Triggers the surfing.
    public void doSurfing() {
        paintingPosition.clear();
        Wave surfWaves[] = getFurthestWaves();
        double goAngle = 0;
        if (surfWaves != null && !(surfWaves.length == 0)) {
            // Only surfWaves[0] is surfed, the wave with the largest distanceTraveled.
            double dangerLeft = checkDanger(surfWaves[0], -1);
            double dangerRight = checkDanger(surfWaves[0], 1);
            double dangerStop = checkDanger(surfWaves[0], 0);

            double distanceOffset = getDistanceControlledAngleOffset(
                    Math.min(
                            _myLocation.distance(_enemyLocation),
                            _myLocation.distance(surfWaves[0].fireLocation)));
            goAngle = M.getAngle(surfWaves[0].fireLocation, _myLocation);

            // Ties go left.
            if (dangerLeft <= dangerRight)
                goAngle = wallSmoothing(_myLocation, goAngle - (Math.PI / 2) - distanceOffset, -1, 1);
            else
                goAngle = wallSmoothing(_myLocation, goAngle + (Math.PI / 2) + distanceOffset, 1, 1);

            // Stop only when stopping is strictly safer than both sides.
            if (dangerStop < dangerLeft && dangerStop < dangerRight)
                setMaxVelocity(0);
            else setMaxVelocity(Rules.MAX_VELOCITY);

            setBackAsFront(this, goAngle);
        } else {
            // No wave to surf: orbit the enemy, reversing when too close
            double absBearing = M.getAngle(_myLocation, _enemyLocation);
            // The offset is pi/2 at preferredDistance and drops below pi/3 once enemyDistance
            // passes about 571, i.e. 375 * (1 + pi/6). Direction then flips on each such scan.
            double offset = (Math.PI/2 + 1 - enemyDistance / preferredDistance);
            goAngle = wallSmoothing(_myLocation, absBearing + simpleMoveDirection * offset,
                                                        simpleMoveDirection, 1);

            if (offset < Math.PI/3)
                simpleMoveDirection = -simpleMoveDirection;

            setBackAsFront(this, goAngle);
        }
    }

    final double getDistanceControlledAngleOffset(double currentDistance) {
        double distanceOffset = currentDistance - preferredDistance;
        // 3 * ((d - 375) / 375)^2, with the sign of d - 375. A distance of 750 gives 3, 187.5
        // gives -0.75 and 375 gives 0.
        return M.sqr(distanceOffset / preferredDistance) * M.signum(distanceOffset) * 3;
    }

    /**
     * wallSmoothing: Don't hit walls
     */
    final double wallSmoothing(Point2D pt, double angle, int orientation, int smoothTowardEnemy) {
        // Probes WALL_STICK ahead along angle and turns by orientation until the probe end lies
        // inside _fieldRect, giving up after 25 turns.
        double x = pt.getX();
        double y = pt.getY();
        // We add 4pi to the angle to fix negative angles
        angle += (4 * Math.PI);

        // calculate the new predicted position based on enemy location, and enemies perpendicular angle.
        double testX = x + Math.sin(angle) * WALL_STICK;
        double testY = y + Math.cos(angle) * WALL_STICK;
        double wallDistanceX = Math.min(x - 18, _bfWidth - x - 18);
        double wallDistanceY = Math.min(y - 18, _bfHeight - y - 18);
        double testDistanceX = Math.min(testX - 18, _bfWidth - testX - 18);
        double testDistanceY = Math.min(testY - 18, _bfHeight - testY - 18);
        double adjacent = 0;
        int attempts = 0;
        while (!_fieldRect.contains(testX, testY) && attempts++ < 25) {
            if (testDistanceY < 0
                    && testDistanceY < testDistanceX) {
                // The int cast truncates toward zero, and the 4 pi added above keeps angle
                // positive so it acts as floor. This snaps to the nearest multiple of pi, pointing
                // along the y axis.
                angle = (int) ((angle + Math.PI / 2) / Math.PI) * Math.PI;
                adjacent = Math.abs(wallDistanceY);
            } else if (testDistanceX < 0
                    && testDistanceX <= testDistanceY) {
                // Snaps to an odd multiple of pi/2, pointing along the x axis.
                angle = (int) (angle / Math.PI) * Math.PI + Math.PI / 2;
                adjacent = Math.abs(wallDistanceX);
            }
            // acos(wall distance / WALL_STICK) turns the probe so it just reaches the wall line,
            // plus 0.005. At 80 from the wall that is pi/3.
            angle += smoothTowardEnemy * orientation * (Math.abs(Math.acos(adjacent / WALL_STICK)) + .005);
            testX = x + Math.sin(angle) * WALL_STICK;
            testY = y + Math.cos(angle) * WALL_STICK;
            testDistanceX = Math.min(testX - 18, _bfWidth - testX - 18);
            testDistanceY = Math.min(testY - 18, _bfHeight - testY - 18);
        }

        angle = M.normalAbsoluteAngle(angle);

        return angle;
    }

    //This is a static method, which can be used by other robots if they
    //wish.  This will set the robot to move to the designated angle, using
    //the minimum path possible (i.e. it may move backwards)
    public static void setBackAsFront( AdvancedRobot robot, final double goAngle ) {
        double angle = Utils.normalRelativeAngle( goAngle - robot.getHeadingRadians() );
        // A target more than 90 degrees off is reached by reversing, so the turn never exceeds 90
        // degrees.
        if ( Math.abs( angle ) > ( Math.PI / 2 ) ) {
            if ( angle < 0 ) {
                robot.setTurnRightRadians( Math.PI + angle );
            } else {
                robot.setTurnLeftRadians( Math.PI - angle );
            }
            // The 100 is reset on every scan, so the robot keeps moving.
            robot.setBack( 100 );
        } else {
            if ( angle < 0 ) {
                robot.setTurnLeftRadians( -1 * angle );
            } else {
                robot.setTurnRightRadians( angle );
            }
            robot.setAhead( 100 );
        }
    }

    public void onPaint(Graphics2D g) {
        g.setFont(new Font("Dialog", Font.PLAIN, 12));
        for (Wave w : _enemyWaves) {
            if (w.isFiringWave && !w.bulletHitBullet && !w.isHit) WavePainter.paint(g, w);
        }
        g.setColor(Color.pink);
        for (PredictionResult r : paintingPosition) {
            for (Point2D pt2 : r.points) { // paint all r.points, but calculate danger with the endpoint only
                g.fillOval((int) pt2.getX() - 2, (int) pt2.getY() - 2, 4, 4);
            }
        }
        g.setColor(Color.lightGray);
        if (_myLocation != null)
            g.draw(new Rectangle2D.Double(_myLocation.getX() - 18,
                    _myLocation.getY() - 18, 36, 36));
        g.setColor(Color.red);
        if (_enemyLocation != null)
            g.draw(new Rectangle2D.Double(_enemyLocation.getX() - 18,
                    _enemyLocation.getY() - 18, 36, 36));

        g.drawString("Distance: " + enemyDistance, 10, 10);
    }

}
