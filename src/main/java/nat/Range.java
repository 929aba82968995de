package nat;

/**
 * Closed interval with lower <= upper, which the constructor enforces whatever the argument order.
 */
final class Range {

    public final double upper;
    public final double lower;

    public Range( final double v1, final double v2 ) {
        lower = M.min( v1, v2 );
        upper = M.max( v1, v2 );
    }

    @Override
    public Range clone() {
        return new Range( lower, upper );
    }

    /** Simply grow this range to include this new range. */
    public Range grow( final Range r ) {
        return new Range( M.min( lower, r.lower ), M.max( upper, r.upper ) );
    }

    /** Return the mean of this range. */
    public double getMean() {
        return ( upper + lower ) / 2.0;
    }

    /**
     * Returns distance from this range to a point. Note the distance is only > 0 if
     * it lies outside the range and away from the upper or lower bounds.
     */
    public double distanceOutside( final double n ) {
        // For the range [2, 5], 7 gives 2, 1 gives 1 and 3 gives 0.
        if ( n > upper ) {
            return n - upper;
        } else if ( n < lower ) {
            return lower - n;
        } else {
            return 0;
        }
    }
}
