// Stand-in for Google Play services' UiSettings (not served here): the setters only store the flags.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean compass = true, indoorLevelPicker = true, zoomControls = true,
            rotateGestures = true, scrollGestures = true, tiltGestures = true, zoomGestures = true;

    public void setAllGesturesEnabled(boolean enabled) {
        rotateGestures = scrollGestures = tiltGestures = zoomGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPicker = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }

    public boolean isCompassEnabled() { return compass; }
    public boolean isIndoorLevelPickerEnabled() { return indoorLevelPicker; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public boolean isTiltGesturesEnabled() { return tiltGestures; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
}
