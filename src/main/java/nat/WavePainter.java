/*
 * Draws one wave: a gray circle of radius distanceTraveled around fireLocation, then one dot per
 * danger bin on that circle at the bin's guess factor, shaded by the bin's share of the peak bin.
 */
package nat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Draws a wave: its circle, and its danger bins along it, brighter where a bin holds more.
 */
final class WavePainter {

    /** Prevent instanciation. */
    private WavePainter() {
    }

    public static void paint(final Graphics2D g, final Wave w) {
        final double r = w.distanceTraveled;
        g.setColor(Color.gray);
        g.drawOval((int) (w.fireLocation.getX() - r), (int) (w.fireLocation.getY() - r), (int) (2 * r), (int) (2 * r));
        final double[] bins = w.paintBucket;
        final double peak = BinUtils.getPeakInRange(bins, new Range(-1, 1));
        for (int i = 0; i < bins.length; i++) {
            final float brightness = peak > 0 ? (float) (bins[i] / peak) : 0;
            // Turns the bin's guess factor back into a bearing: guess factor times dir times
            // maxEscapeAngle, added to absBearing.
            final double angle = w.scan.absBearing + BinUtils.indexToGF(bins.length, i) * w.scan.dir * w.maxEscapeAngle;
            final Point2D pt = M.project(w.fireLocation, angle, r);
            // Brightness 0 gives hue 0.15 at value 0.3, and brightness 1 gives pure red at full
            // value.
            g.setColor(Color.getHSBColor(0.15f * (1 - brightness), 1, 0.3f + 0.7f * brightness));
            g.fillOval((int) pt.getX() - 2, (int) pt.getY() - 2, 4, 4);
        }
    }
}
