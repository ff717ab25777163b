/*
 * Holds the two permission results that OverlayPermissions.isAuthorized writes; isAuthorized is
 * true only when both are.
 */
package com.obrara.smileyapplibrary.overlay;

/**
 * The permissions the floating icon needs, as last checked.
 */
public class OverlayState {

    public boolean overlayAllowed;
    public boolean accessibilityAllowed;

    public boolean isAuthorized() {
        return overlayAllowed && accessibilityAllowed;
    }
}
