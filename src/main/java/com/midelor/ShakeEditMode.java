package com.midelor;

/** An icon view that can shake while the home screen is being edited. */
public interface ShakeEditMode {
    void setShakeEditMode(boolean enabled, boolean animate);
}
