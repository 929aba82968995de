/*
 * Drives Pra outside any battle. A dynamic proxy stands in for the robot peer, answering
 * long-returning calls with 42 and others with null or chosen doubles. Fields are set by hand, and
 * results are read back from a drawn image, the console, and the stats arrays. Waves come from one
 * helper with dir 1, power 2 and 151 empty bins.
 */
package nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.Test;

import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

/** Pra's own code outside a battle: painting, the hit log and the learned stats. */
public class PraTest {

    /**
     * Power 2 gives a bullet speed of 20 - 3 × 2 = 14; the wave is marked as a firing wave after
     * construction.
     */
    static Wave wave(Point2D from, double distance) {
        SurfStore scan = new SurfStore();
        scan.dir = 1;
        Wave w = new Wave(2, scan, 0, false);
        w.isFiringWave = true;
        w.fireLocation = from;
        w.distanceTraveled = distance;
        w.paintBucket = new double[151];
        return w;
    }

    @Test
    public void paintsWavesPredictionsBoxesAndDistance() {
        Pra pra = new Pra();
        pra._enemyWaves = new ArrayList<Wave>();
        Wave w = wave(new Point2D.Double(200, 100), 80);
        // Full bins around guess factor 0, which lies straight along scan.absBearing 0 (+y).
        java.util.Arrays.fill(w.paintBucket, 70, 81, 1);
        pra._enemyWaves.add(w);
        Pra.PredictionResult predicted = new Pra.PredictionResult();
        predicted.points.add(new Point2D.Double(320, 320));
        pra.paintingPosition.add(predicted);
        pra._enemyLocation = new Point2D.Double(200, 100);
        pra._myLocation = new Point2D.Double(200, 300);

        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        pra.onPaint(image.createGraphics());

        // A radius of 80 around (200, 100) passes through (280, 100).
        assertEquals(Color.gray.getRGB(), image.getRGB(280, 100)); // the circle
        // Bin 75 is guess factor 0 at bearing 0, so its dot lies 80 along +y from (200, 100),
        // centred on (200, 180).
        Color bin = new Color(image.getRGB(200, 180));
        assertTrue(bin.toString(), bin.getRed() > 200 && bin.getGreen() < 60); // a full bin
        assertEquals(Color.pink.getRGB(), image.getRGB(320, 320));
        // 182 is 18 left of each robot's x, the left side of its 36-wide box.
        assertEquals(Color.lightGray.getRGB(), image.getRGB(182, 300)); // our box
        assertEquals(Color.red.getRGB(), image.getRGB(182, 100)); // the enemy's box
        boolean text = false;
        // Any non-black pixel in this top-left strip shows that text was drawn.
        for (int x = 10; x < 60; x++) {
            for (int y = 0; y < 12; y++) {
                text |= image.getRGB(x, y) != Color.black.getRGB();
            }
        }
        assertTrue(text);
    }

    @Test
    public void hitByBulletMarksItsWaveOrLogsAnError() {
        Pra pra = new Pra();
        // Every long-returning peer call answers 42 and every other call null; the 42 then heads
        // the logged error line.
        pra.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IAdvancedRobotPeer.class },
                (proxy, method, args) -> method.getReturnType() == long.class ? 42L : null));
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        pra.setOut(new PrintStream(console, true));
        pra._enemyWaves = new ArrayList<Wave>();
        Wave w = wave(new Point2D.Double(100, 100), 95);
        pra._enemyWaves.add(w);
        // _oppEnergy is static, so the check compares against the value read before the hit, not a
        // fixed number.
        double energy = Pra._oppEnergy;

        // This bullet lies 110 from the wave's source, near its radius of 95, and is matched; the
        // second one, 200 away, is not. A power 2 hit gives its shooter 3 × 2 = 6 energy back.
        pra.onHitByBullet(new HitByBulletEvent(0, new Bullet(0, 100, 210, 2, "e", "nat.Pra*", false, 1)));
        assertTrue(w.isHit);
        assertEquals("", console.toString());
        assertEquals(energy + 6, Pra._oppEnergy, 1e-9);

        w.isHit = false;
        pra.onHitByBullet(new HitByBulletEvent(0, new Bullet(0, 100, 300, 2, "e", "nat.Pra*", false, 2)));
        assertFalse(w.isHit);
        // The time 42 is right-aligned in four columns, followed by the message.
        assertEquals("  42 ERROR: Bullet hit on non-existant wave!" + System.lineSeparator(), console.toString());
    }

    @Test
    public void logHitBlendsTheBumpIntoStatsAAndTheLateralSpeedRow() {
        Pra pra = new Pra();
        Wave w = wave(new Point2D.Double(0, 0), 0);
        // A lateral speed of -7.5 is expected to land in row 7, with row 6 left at zero.
        w.scan.latvel = -7.5;
        java.util.Arrays.fill(pra.generalStats, 0.5);
        Range hit = new Range(0.1, 0.3);
        double[] bump = BinUtils.makeSmoothedBins(151, hit);

        pra.logHit(w, hit);
        for (int i = 0; i < 151; i++) {
            // generalStats at 0.5 takes the bump as a weighted average keeping weight 1.2 on the
            // old value; the empty row 7 becomes bump / 1.7, which fits an old-value weight of
            // 0.7.
            assertEquals((0.5 * 1.2 + bump[i]) / 2.2, pra.generalStats[i], 1e-12);
            assertEquals(bump[i] / 1.7, pra.latVelStats[7][i], 1e-12);
            assertEquals(0, pra.latVelStats[6][i], 0);
        }
    }

    @Test
    public void shotSeenAtFullSpeedAcrossTheEnemyUsesTheTopLateralSpeedRow() {
        Pra pra = new Pra();
        // At (300, 300), heading 0 at speed 8, with the enemy straight to the right: lateral speed 8.
        pra.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IAdvancedRobotPeer.class },
                (proxy, method, args) -> method.getReturnType() == long.class ? (Object) 42L
                        : method.getReturnType() != double.class ? null
                        : method.getName().equals("getVelocity") ? 8.0
                        : method.getName().matches("get[XY]") ? 300.0 : 0.0));
        pra._enemyWaves = new ArrayList<Wave>();
        pra._surfData = new ArrayList<SurfStore>();
        pra._bfWidth = 800;
        pra._bfHeight = 600;
        java.util.Arrays.fill(pra.generalStats, 0.5);
        java.util.Arrays.fill(pra.latVelStats[7], 1);
        // The enemy is 300 away at bearing π/2, to our right, with 100 energy.
        ScannedRobotEvent scan = new ScannedRobotEvent("e", 100, Math.PI / 2, 300, 0, 0);
        // Two scans first build the history that a wave needs, since a wave's scan is our state
        // from two scans back.
        pra.onScannedRobot(scan);
        pra.onScannedRobot(scan);
        // Remembered energy of 102 makes the third scan, at 100, see a drop of 2, which is
        // expected to start exactly one wave.
        Pra._oppEnergy = 102;

        pra.onScannedRobot(scan);
        assertEquals(1, pra._enemyWaves.size());
        // The expected 1.5 at gf 0 equals the general 0.5 plus row 7's value of 1, showing that
        // the top lateral-speed row was used.
        assertEquals(1.5, pra._enemyWaves.get(0).paintBucket[75], 0);
    }
}
