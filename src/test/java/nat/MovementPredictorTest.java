/*
 * Runs MovementPredictor.predict for one tick from (400, 300) and checks the speed, position,
 * heading and time it returns against Robocode's acceleration, braking, reversing, turn-rate and
 * wall rules.
 */
package nat;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Rectangle2D;

import org.junit.BeforeClass;
import org.junit.Test;

import nat.MovementPredictor.PredictionStatus;

/** One tick of Robocode's movement rules, as Pra's surfing predicts its own path. */
public class MovementPredictorTest {
    /**
     * The 800 by 600 field shrunk by 18 on each side, half a robot's width, so it bounds where a
     * robot's centre can be.
     */
    static final Rectangle2D FIELD = new Rectangle2D.Double(18, 18, 764, 564);
    static final double FAR = Double.POSITIVE_INFINITY;

    @BeforeClass
    public static void initMath() {
        M.init();
    }

    /**
     * Every step starts at (400, 300) at time 5, so a returned time of 6 shows one tick passed.
     */
    static PredictionStatus step(double heading, double velocity, double goAngle, double maxVelocity, double distance) {
        return MovementPredictor.predict(new PredictionStatus(400, 300, heading, velocity, 5), goAngle, maxVelocity,
                distance, FIELD);
    }

    @Test
    public void acceleratesByOneAndBrakesByTwoOrToStopInTheDistance() {
        PredictionStatus s = step(0, 0, 0, 8, FAR);
        assertEquals(1, s.velocity, 0);
        // Heading 0 points along +y, so speed 1 moves y from 300 to 301.
        assertEquals(301, s.y, 1e-3);
        assertEquals(6, s.time);
        assertEquals(8, step(0, 8, 0, 8, FAR).velocity, 0);
        assertEquals(6, step(0, 8, 0, 0, FAR).velocity, 0);
        assertEquals(4, step(0, 5, 0, 8, 6).velocity, 1e-12); // can still stop within 6
    }

    @Test
    public void reversingCapsTheStepThroughZero() {
        // From speed 1 aiming backwards, the robot keeps heading 0 and reverses: braking by 2
        // stops it in half a tick, and the remaining half accelerates at 1, giving -0.5.
        PredictionStatus s = step(0, 1, Math.PI, 8, FAR);
        assertEquals(-0.5, s.velocity, 1e-12);
        assertEquals(0, s.heading, 1e-12);
        assertEquals(-1, step(0, -3, 0, 8, FAR).velocity, 1e-12); // brakes by 2 out of reverse
    }

    @Test
    public void turnsAtMostTheTurnRateOfTheCurrentSpeed() {
        // The turn rate is 10 degrees at rest and 10 - 0.75 × 8 = 4 degrees at speed 8; a turn
        // smaller than the limit, such as -0.05, is made whole.
        assertEquals(Math.toRadians(10), step(0, 0, Math.PI / 2 - 0.1, 8, FAR).heading, 1e-12);
        assertEquals(Math.toRadians(4), step(0, 8, Math.PI / 4, 8, FAR).heading, 1e-12);
        assertEquals(-0.05, step(0, 8, -0.05, 8, FAR).heading, 1e-12);
    }

    @Test
    public void stopsAtTheWall() {
        // From x 20 facing -x at speed 8 the robot would reach x 12, past the field's left edge at
        // 18, so it ends at 18 with speed 0.
        PredictionStatus s = MovementPredictor.predict(new PredictionStatus(20, 300, 1.5 * Math.PI, 8, 0),
                1.5 * Math.PI, 8, FAR, FIELD);
        assertEquals(18, s.x, 0);
        assertEquals(0, s.velocity, 0);
    }
}
