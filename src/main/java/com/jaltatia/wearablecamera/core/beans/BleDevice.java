/*
 * Holds a Bluetooth LE device's MAC, name and type, plus two flags, bound and groupHeader, which
 * both start false. Its ordering puts bound devices ahead of unbound ones.
 */
package com.jaltatia.wearablecamera.core.beans;

public final class BleDevice implements Comparable {

    public String name;
    public String mac;
    public String type;
    public boolean bound = false;
    public boolean groupHeader = false;

    public BleDevice(String deviceMac, String deviceName, String deviceType) {
        this.mac = deviceMac;
        this.name = deviceName;
        this.type = deviceType;
        this.bound = false;
        this.groupHeader = false;
    }

    /**
     * Returns -1 whenever this device is bound, even if the other is bound too. It returns 1 when
     * only the other is bound and 0 when neither is, so sorting moves bound devices to the front.
     */
    @Override
    public final int compareTo(Object another) {
        BleDevice tpDevice = (BleDevice) another;
        if (bound) {
            return -1;
        } else if (tpDevice.bound) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public final String toString() {
        return "TpBleDevice [mac=" + mac + ", name=" + name
                + ", type=" + type + ", bound=" + bound
                + ", isGroupHeader=" + groupHeader + "]";
    }
}
