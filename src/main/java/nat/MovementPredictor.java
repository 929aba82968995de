package nat;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * MovementPredictor.java - Predicts robot movement one tick at a time.
 */
final class MovementPredictor {

    /**
     * When false, getVelocity applies getVelocity_new_rule.
     */
    private static boolean ALLOW_DECEL_THROUGH_ZERO = false;

    /**
     * State for one simulated tick: position, heading in radians, velocity and tick number. The
     * fields are final, so predict returns a new instance.
     */
    public static final class PredictionStatus extends Point2D.Double {
        private static final long serialVersionUID = 4116202515905711057L;
        public final double heading;
        public final double velocity;
        public final long time;

        public PredictionStatus( final double x, final double y, final double h, final double v, final long t ) {
            super( x, y );
            heading = h;
            velocity = v;
            time = t;
        }
    }

    /**
     * Advances status by one tick toward goAngle. A null field skips the wall clamp, and an
     * infinite distanceRemaining means the robot never brakes.
     */
    public static final PredictionStatus predict( final PredictionStatus status, double goAngle,
            final double maxVelocity, double distanceRemaining, final Rectangle2D field ) {

        // The new coordinates
        double x = status.x;
        double y = status.y;

        // Current status
        double heading = status.heading;
        double velocity = status.velocity;

        // Moving back?
        goAngle -= heading;
        goAngle = M.normalRelativeAngle( goAngle );
        // A target more than 90 degrees away is reached by driving backwards, so the angle flips
        // by pi and the distance turns negative.
        if ( M.abs( goAngle ) > Math.PI / 2.0 ) {
            goAngle += Math.PI;
            distanceRemaining *= -1.0;
        }

        // Turning
        goAngle = M.normalRelativeAngle( goAngle );
        final double maxTurning = M.getTurnRate( velocity );
        heading += M.limit( -maxTurning, goAngle, maxTurning );

        // Acceleration
        velocity = getVelocity( velocity, maxVelocity, distanceRemaining );

        // New velocity and status
        x += M.sin( heading ) * velocity;
        // Sin goes to x and cos to y, so heading 0 points along +y and angles grow clockwise.
        y += M.cos( heading ) * velocity;

        // Wall test
        if ( field != null ) {
            // Position is clamped into the field and velocity drops to 0 on contact. Heading is
            // kept.
            boolean hit = false;
            if ( x < field.getMinX() ) {
                x = field.getMinX();
                hit = true;
            }
            if ( y < field.getMinY() ) {
                y = field.getMinY();
                hit = true;
            }
            if ( x > field.getMaxX() ) {
                x = field.getMaxX();
                hit = true;
            }
            if ( y > field.getMaxY() ) {
                y = field.getMaxY();
                hit = true;
            }
            // Stop if we hit a wall
            if ( hit ) {
                velocity = 0;
            }
        }
        return new PredictionStatus( x, y, heading, velocity, status.time + 1 );
    }

    /*
     * Acceleration/deceleration rules, delegate on ALLOW_DECEL_THROUGH_ZERO.
     */
    private static final double getVelocity( final double currentVelocity, final double maxVelocity,
            final double distanceRemaining ) {
        if ( ALLOW_DECEL_THROUGH_ZERO ) {
            return getVelocity_old_rule( currentVelocity, maxVelocity, distanceRemaining );
        } else {
            return getVelocity_new_rule( currentVelocity, maxVelocity, distanceRemaining );
        }
    }

    /*
     * Acceleration/deceleration rules allowing deceleration through zero.
     */
    private static final double getVelocity_old_rule( final double currentVelocity, final double maxVelocity,
            final double distanceRemaining ) {
        // Backward motion is solved as forward motion on mirrored values, then negated.
        if ( distanceRemaining < 0 ) {
            return -getVelocity_old_rule( -currentVelocity, maxVelocity, -distanceRemaining );
        }
        // Acceleration/deceleration
        final double goalVel;
        if ( distanceRemaining == java.lang.Double.POSITIVE_INFINITY ) {
            goalVel = maxVelocity; // Enable infinite move
        } else {
            goalVel = M.min( getMaxVelocity( distanceRemaining ), maxVelocity );
        }
        // While moving forward, velocity may fall by up to 2 or rise by up to 1 per tick.
        if ( currentVelocity >= 0 ) {
            return M.limit( currentVelocity - 2.0, goalVel, currentVelocity + 1.0 );
        }
        // While moving backward, velocity may rise toward the goal by up to 2 or fall by up to 1.
        return M.limit( currentVelocity - 1.0, goalVel, currentVelocity + 2.0 );
    }

    /*
     * Acceleration/deceleration rules with limited deceleration when moving backwards.
     */
    private static final double getVelocity_new_rule( final double currentVelocity, final double maxVelocity,
            final double distanceRemaining ) {
        if ( distanceRemaining < 0 ) {
            return -getVelocity_new_rule( -currentVelocity, maxVelocity, -distanceRemaining );
        }
        // Acceleration/deceleration
        final double goalVel;
        if ( distanceRemaining == java.lang.Double.POSITIVE_INFINITY ) {
            goalVel = maxVelocity; // Enable infinite move
        } else {
            goalVel = M.min( getMaxVelocity( distanceRemaining ), maxVelocity );
        }
        if ( currentVelocity >= 0 ) {
            return M.limit( currentVelocity - 2.0, goalVel, currentVelocity + 1.0 );
        }
        // Coming out of reverse, the step is capped by maxDeceleration, so velocity does not gain
        // a full 2 when it crosses zero.
        return M.limit( currentVelocity - 1.0, goalVel, currentVelocity + maxDeceleration( -currentVelocity ) );
    }

    /**
     * getMaxVelocity finds the maximum velocity we can be going and still stop in
     * distance. It is like the inverse of getMaxStopDistance.
     *
     * @param distance Distance max current velocity gives,
     * @return The maximum velocity you can be going and still halt in
     * the designated distance.
     */
    private static final double getMaxVelocity( final double distance ) {
        // math!
        // distance = decelTime * (decelTime - 1)

        final double decelTime =
            M.max( 1.0, M.ceil(
                // solving for decelTime using quadratic formula
                ( M.sqrt( ( 4.0 * distance + 1.0 ) ) - 1.0 ) / 2.0 ) );

        final double decelDist =
            decelTime / 2.0 * ( decelTime - 1.0 ) * 2.0;

        // For distance 6: decelTime = ceil((5 - 1) / 2) = 2 and decelDist = 2, so the result is 2
        // + 4 / 2 = 4. Distance 0 gives 0.
        return ( decelTime - 1 ) * 2 + ( distance - decelDist ) / decelTime;
    }

    /**
     * Computes the maximum possible deceleration based on the current speed.
     *
     * @param speed The speed
     * @return The maximum possible deceleration
     */
    private static final double maxDeceleration( final double speed ) {
        final double decelTime = speed / 2.0;
        final double accelTime = 1 - decelTime;

        // Part of the tick is spent braking at 2 per tick and the rest accelerating at 1. Speed 1
        // gives 0.5 * 2 + 0.5 = 1.5, and speed 3 or more gives 2.
        return M.min( 1.0, decelTime ) * 2.0 + M.max( 0, accelTime ) * 1.0;
    }
}
