package nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.geom.Point2D;

import org.junit.Test;

/** A wave of power 3 (speed 11) from (400, 100) crossing the box around (436, 300). */
public class WaveTest {
    static final Point2D BOX = new Point2D.Double(436, 300);

    static Wave wave() {
        SurfStore scan = new SurfStore();
        scan.absBearing = 0; // from the enemy to us: +y
        scan.dir = -1;
        // Power 3 gives speed 11.
        Wave w = new Wave(3, scan, 10, true);
        w.fireLocation = new Point2D.Double(400, 100);
        return w;
    }

    @Test
    public void hitRangeTakesTheBoxAsTheFrontCrossesIt() {
        Wave w = wave();
        for (int tick = 1; tick <= 16; tick++) {
            w.update(BOX);
        }
        // The nearest corner, (418, 282), is 182.9 away; the front is at 176.
        assertEquals(176, w.distanceTraveled, 1e-9);
        assertNull(w.hitRange);
        // Tick 17 brings the front to 187, past the nearest corner, but the box is not yet passed.
        w.update(BOX);
        assertEquals(0, w.status);
        while (w.status != 1) {
            w.update(BOX);
        }
        // The farthest corner, (454, 318), is 224.6 away: the front passes it at tick 21.
        assertEquals(231, w.distanceTraveled, 1e-9);
        double escape = Math.asin(8 / 11.0);
        // The ends come from corners (454, 282) and (418, 318), offsets (54, 182) and (18, 218)
        // from the source. dir -1 makes them negative.
        assertEquals(-Math.atan2(54, 182) / escape, w.hitRange.lower, 1e-9);
        assertEquals(-Math.atan2(18, 218) / escape, w.hitRange.upper, 1e-9);
        w.update(BOX);
        assertEquals(1, w.status);
    }

    @Test
    public void aCloneAdvancesAlone() {
        Wave w = wave();
        for (int tick = 1; tick <= 18; tick++) {
            w.update(BOX);
        }
        Range before = w.hitRange;
        Wave copy = w.clone();
        while (copy.status != 1) {
            // The copy moves alone, while the original stays at 18 * 11 = 198 with status 0.
            copy.update(new Point2D.Double(300, 300));
        }
        assertEquals(198, w.distanceTraveled, 1e-9);
        assertEquals(0, w.status);
        assertEquals(before, w.hitRange);
    }
}
