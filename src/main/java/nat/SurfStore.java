package nat;

import java.awt.geom.Point2D;

/**
 * Surf data. Data needed to create enemy fire wave.
 */
final class SurfStore {
    /**
     * Filled once per scan in onScannedRobot. The speeds are our own robot's.
     */
    public double latvel;
    public double advvel;
    public double vel;
    public double absBearing;
    public int dir;
    public Point2D scanPosition;
}
