package com.soltalor.launcher.liveweather;

/**
 * One spot of the sun's lens flare. It sits at (spotWidth, -spotHeight) from the orbit centre
 * near the sun, so the spots line up towards the lower right; as its angle runs from 0 to 2π
 * the line sways around that direction. refresh() places the quad and sizes it by scale2.
 */
public class GLSunnySpot extends GLSunnyCompent {
    /**
     * Largest sway of the flare line, in radians.
     */
    private static final float SWAY = 0.25f;

    private int spotWidth;
    private int spotHeight;
    private float phase;
    private float speed;
    private int orbitX;
    private int orbitY;
    private float spotScale = 1.0f;

    public void setSpotWidth(int spotWidth) {
        this.spotWidth = spotWidth;
    }

    public void setSpotHeight(int spotHeight) {
        this.spotHeight = spotHeight;
    }

    public void setPhase(float phase) {
        this.phase = phase;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setOrbitX(int orbitX) {
        this.orbitX = orbitX;
    }

    public void setOrbitY(int orbitY) {
        this.orbitY = orbitY;
    }

    @Override
    public void setScale2(float scale2) {
        super.setScale2(scale2);
        this.spotScale = scale2;
    }

    public void refresh() {
        float distance = (float) Math.hypot(spotWidth, spotHeight);
        double direction = -Math.atan2(spotHeight, spotWidth) + SWAY * Math.sin(getAngle() - phase);
        position.x = orbitX + distance * (float) Math.cos(direction);
        position.y = orbitY + distance * (float) Math.sin(direction);
        position.z = 0.0f;
        float hwidth = width * spotScale / 2;
        float hheight = height * spotScale / 2;
        vertexBuffer.position(0);
        vertexBuffer.put(new float[]{-hwidth, hheight, 0.0f, hwidth, hheight, 0.0f, -hwidth, -hheight, 0.0f, hwidth, -hheight, 0.0f});
        vertexBuffer.position(0);
    }
}
