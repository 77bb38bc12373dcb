/*
 * Converts elevation and azimuth in degrees plus a radius into Cartesian x, y, z. y is
 * radius·sin(elevation), and the horizontal part radius·cos(elevation) splits into x by
 * sin(azimuth) and z by cos(azimuth). setSpherical stores the values and recomputes them; e.g.
 * elevation 0, azimuth 90, radius 2 give x 2, y 0, z ≈ 0.
 */
package graphics;

public class SphericalPoint {
    public float x;
    public float y;
    public float z;
    private float radius;
    private float elevation;
    private float azimuth;

    private void updateCoordinates() {
        this.y = ((float) Math.sin(toRadians(this.elevation))) * this.radius;
        double cos = Math.cos(toRadians(this.elevation));
        double dist = this.radius;
        Double.isNaN(dist);
        this.x = (float) ((cos * dist) * Math.sin(toRadians(this.azimuth)));
        double cosZ = Math.cos(toRadians(this.elevation));
        double distZ = this.radius;
        Double.isNaN(distZ);
        this.z = (float) ((cosZ * distZ) * Math.cos(toRadians(this.azimuth)));
    }

    private double toRadians(double degrees) {
        return (degrees * 3.141592653589793d) / 180.0d;
    }

    public void setSpherical(float elevation, float azimuth, float radius) {
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.radius = radius;
        updateCoordinates();
    }
}
