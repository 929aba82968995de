package nat;

/**
 * Static helpers for arrays of bins spanning guess factors -1 to +1. Bin 0 is -1 and the last bin
 * is +1.
 */
final class BinUtils {

    /** Prevent instanciation. */
    private BinUtils() {
    }

    // ------------------------------------------------------------------
    // Basics
    // ------------------------------------------------------------------

    /** Map an bin index into the [-1,+1] range.  */
    public static double indexToGF( final int bins, final double index ) {
        // Not clamped, and needs bins > 1. With 151 bins, index 75 gives 0 and index 150 gives +1.
        return ( index / ( bins - 1 ) ) * 2.0 - 1.0;
    }

    /** Map [-1,+1] gf into a bin index, clamped to the bin range. */
    public static double gfToIndex( final int bins, final double gf ) {
        // The result is fractional and clamped to [0, bins-1]. With 151 bins, gf 0.5 gives 112.5
        // and gf 2 gives 150. The methods below rely on this clamp to keep floor and ceil inside
        // the array.
        return Math.min( 1.0, Math.max( 0.0, ( gf + 1.0 ) / 2.0 ) ) * ( bins - 1 );
    }

    // ------------------------------------------------------------------
    // Bin construction
    // ------------------------------------------------------------------

    /** Create new bins with a smoothed bump around the range. */
    public static double[] makeSmoothedBins( final int bins, final Range range ) {
        double[] result = new double[bins];
        makeSmoothedBins( result, range, 1.0 );
        return result;
    }

    /** Add a weighted, smoothed bump around the range to the bins. */
    public static void makeSmoothedBins( final double[] bins, final Range range, final double weight ) {

        // Convert range to index range
        final Range indexRange = new Range( BinUtils.gfToIndex( bins.length, range.lower ),
                                            BinUtils.gfToIndex( bins.length, range.upper ) );

        // Compute the peak
        double center = indexRange.getMean();

        // Compute smoothed map from destination bins
        for ( int i = 0; i < bins.length; i++ ) {
            // Every bin gets a positive share: the full weight at the range centre, falling with
            // distance outside the range and from the centre. A bin 10 outside the range and 15
            // from the centre gets weight / 17^1.5, about weight / 70.
            bins[i] += weight / Math.pow( 1.0 + 1.3 * indexRange.distanceOutside( i ) + 0.2
                    * Math.abs( i - center ), 1.5 );
        }
    }

    /** Create new bins with a smoothed bump around the lower end of the range. */
    public static double[] makeFullSBins( final int bins, final Range range ) {
        double[] result = new double[bins];
        makeFullSBins( result, range, 1.0 );
        return result;
    }

    /** Add a weighted, smoothed bump around the lower end of the range to the bins. */
    public static void makeFullSBins( final double[] bins, final Range range, final double weight ) {

        // Convert range to index range
        final int centerIndex = (int) Math.round( BinUtils.gfToIndex( bins.length, range.lower ) );

        // Compute smoothed map from destination bins
        for ( int i = 0; i < bins.length; i++ ) {
            // Only range.lower is used. A bin 2 away from the centre gets weight / 4^1.5 = weight
            // / 8.
            bins[i] += weight / Math.pow( 1.0 + 1.5 * Math.abs( i - centerIndex ), 1.5 );
        }
    }

    /** Create new bins with a rectangle over the range. */
    public static double[] makeRectBins( final int bins, final Range range ) {
        double[] result = new double[bins];
        makeRectBins( result, range, 1.0 );
        return result;
    }

    /** Add a weighted rectangle over the range to the bins. */
    public static void makeRectBins( final double[] bins, final Range range, final double weight ) {

        // Convert range to index range
        final double lower = BinUtils.gfToIndex( bins.length, range.lower );
        final double upper = BinUtils.gfToIndex( bins.length, range.upper );

        // Create discrete weights
        final int minindex = (int) Math.floor( lower );
        final int maxindex = (int) Math.ceil( upper );

        // Edge bins get partial weight. For lower 2.3 and upper 4.6, bin 2 gets 0.7, bins 3 and 4
        // get 1, and bin 5 gets 0.6. When lower and upper are the same integer, that one bin gets
        // 1.
        for ( int i = minindex; i <= maxindex; i++ ) {
            if ( i > minindex && i < maxindex ) {
                bins[i] += 1.0 * weight;
            } else {
                bins[i] += ( 1.0 - Math.max( 0, lower - i ) - Math.max( 0, i - upper ) ) * weight;
            }
        }
    }

    /** Returns the total, sum, of an bin. */
    public static double getTotal( final double[] bins ) {
        double total = 0;
        for ( int i = 0; i < bins.length; i++ ) {
            total += bins[i];
        }
        return total;
    }

    /** Returns the sum of the bins covered by the range, with partial weights at the edges. */
    public static double getTotalInRect( final double[] bins, final Range range ) {
        double total = 0;

        // Convert range to index range
        final double lower = BinUtils.gfToIndex( bins.length, range.lower );
        final double upper = BinUtils.gfToIndex( bins.length, range.upper );

        // Create discrete weights
        final int minindex = (int) Math.floor( lower );
        final int maxindex = (int) Math.ceil( upper );

        // Uses the same edge weights as makeRectBins.
        for ( int i = minindex; i <= maxindex; i++ ) {
            if ( i > minindex && i < maxindex ) {
                total += bins[i];
            } else {
                total += bins[i] * ( 1.0 - Math.max( 0, lower - i ) - Math.max( 0, i - upper ) );
            }
        }
        return total;
    }

    /** Returns the maximum value in the specified ranges, including at the endpoints. */
    public static double getPeakInRange( final double bins[], final Range range ) {

        // Convert range to index range
        final double lower = BinUtils.gfToIndex( bins.length, range.lower );
        final double upper = BinUtils.gfToIndex( bins.length, range.upper );

        // Create discrete weights
        final int minindex = Math.max( 0, (int) Math.ceil( lower ) );
        // Ceil and floor keep only bins whose index lies inside the range.
        final int maxindex = Math.min( bins.length - 1, (int) Math.floor( upper ) );

        // If no whole index lies inside, the loop is skipped and bins[minindex] is returned.
        int max = minindex;
        for ( int i = minindex + 1; i <= maxindex; i++ ) {
            if ( bins[i] > bins[max] ) {
                max = i;
            }
        }
        return bins[max];
    }

    /** Returns the maximum value outside the specified range. */
    public static double getPeakOutsideRange( final double bins[], final Range range ) {

        // Convert range to index range
        final double lower = BinUtils.gfToIndex( bins.length, range.lower );
        final double upper = BinUtils.gfToIndex( bins.length, range.upper );

        // Create discrete weights
        final int minindex = Math.max( 0, (int) Math.floor( lower ) );
        final int maxindex = Math.min( bins.length - 1, (int) Math.ceil( upper ) );

        int max = 0;
        for ( int i = 0; i < bins.length; i++ ) {
            // Jumping to maxindex skips the bins strictly between minindex and maxindex. Both edge
            // bins are still compared.
            if ( i == minindex + 1 ) {
                i = Math.max( i, maxindex );
            }
            if ( bins[i] > bins[max] ) {
                max = i;
            }
        }
        return bins[max];
    }

    /** Returns the minimum value outside the specified range. */
    public static double getMinOutsideRange( final double bins[], final Range range ) {

        // Convert range to index range
        final double lower = BinUtils.gfToIndex( bins.length, range.lower );
        final double upper = BinUtils.gfToIndex( bins.length, range.upper );

        // Create discrete weights
        final int minindex = Math.max( 0, (int) Math.floor( lower ) );
        final int maxindex = Math.min( bins.length - 1, (int) Math.ceil( upper ) );

        int min = 0;
        for ( int i = 0; i < bins.length; i++ ) {
            // Same skip as in getPeakOutsideRange.
            if ( i == minindex + 1 ) {
                i = Math.max( i, maxindex );
            }
            if ( bins[i] < bins[min] ) {
                min = i;
            }
        }
        return bins[min];
    }

}
