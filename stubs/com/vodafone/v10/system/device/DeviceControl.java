/*
 * Stand-in for a handset API that no registry serves: the device control of the
 * Vodafone handsets (Game switches 4, the vibrator, and 5, the backlight). There is
 * no device here, so it only keeps the state it is given.
 */
package com.vodafone.v10.system.device;

public class DeviceControl {
    private static final DeviceControl defaultDeviceControl = new DeviceControl();

    private final boolean[] active = new boolean[8];

    public static DeviceControl getDefaultDeviceControl() {
        return defaultDeviceControl;
    }

    public boolean setDeviceActive(int device, boolean state) {
        active[device] = state;
        return true;
    }
}
