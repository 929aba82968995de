/*
 * Checks the bin helpers on 151 bins: mapping indexes to guess factors and back with clamping, the
 * smoothed bump a hit range makes, weighted totals over partial bins, and peak and minimum
 * searches outside a range.
 */
package nat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The bins over guess factors -1 to +1 that Pra's stats and danger use. */
public class BinUtilsTest {

    @Test
    public void mapsGuessFactorsToBinsAndClamps() {
        // With 151 bins, index 75 is guess factor 0 and index 150 is +1, so each bin spans 1/75;
        // gf 0.5 maps to 75 + 37.5 = 112.5, a fractional index.
        assertEquals(0, BinUtils.indexToGF(151, 75), 0);
        assertEquals(1, BinUtils.indexToGF(151, 150), 0);
        assertEquals(112.5, BinUtils.gfToIndex(151, 0.5), 1e-12);
        // Guess factors past either end clamp to the end bins.
        assertEquals(150, BinUtils.gfToIndex(151, 2), 0);
        assertEquals(0, BinUtils.gfToIndex(151, -1.5), 0);
    }

    @Test
    public void smoothedBumpPeaksInTheRangeAndFallsOutside() {
        Range range = new Range(BinUtils.indexToGF(151, 70), BinUtils.indexToGF(151, 80));
        double[] bins = BinUtils.makeSmoothedBins(151, range);
        assertEquals(1, bins[75], 1e-9);
        // The bump is 1 at the range's centre and already below 1 at its edge, so it keeps falling
        // both inside and outside the range.
        assertEquals(1 / Math.pow(2, 1.5), bins[70], 1e-9); // 5 from the centre
        assertEquals(1 / Math.pow(17, 1.5), bins[90], 1e-9); // 10 outside, 15 from the centre
        // distanceOutside is 0 inside and otherwise the gap to the nearer end; Range(5, 2) behaves
        // as if its ends were given in order.
        assertEquals(2, new Range(2, 5).distanceOutside(7), 0);
        assertEquals(1, new Range(5, 2).distanceOutside(1), 0);
        assertEquals(0, new Range(2, 5).distanceOutside(3), 0);
    }

    @Test
    public void totalInRectWeighsTheEdgeBins() {
        double[] bins = new double[151];
        for (int i = 0; i < bins.length; i++) {
            bins[i] = i;
        }
        Range range = new Range(BinUtils.indexToGF(151, 2.3), BinUtils.indexToGF(151, 4.6));
        // Each bin holds its own index, so the sum shows the weights: bin 2 at 0.7, bins 3 and 4
        // whole, bin 5 at 0.6.
        assertEquals(2 * 0.7 + 3 + 4 + 5 * 0.6, BinUtils.getTotalInRect(bins, range), 1e-9);
        assertEquals(150, BinUtils.getTotalInRect(bins, new Range(1, 3)), 1e-9); // past +1: the last bin
    }

    /**
     * The timeout turns a search that never ends into a failure; a zero-width range at gf 0 still
     * leaves the extremes, 150 and 0, outside it.
     */
    @Test(timeout = 5000)
    public void outsideRangeOfAZeroWidthRangeStillEnds() {
        double[] bins = new double[151];
        for (int i = 0; i < bins.length; i++) {
            bins[i] = i;
        }
        assertEquals(150, BinUtils.getPeakOutsideRange(bins, new Range(0, 0)), 0);
        assertEquals(0, BinUtils.getMinOutsideRange(bins, new Range(0, 0)), 0);
    }
}
