/*
 * Describes one device the app talks to: its DeviceType, IP address with command and data ports,
 * WLAN and Bluetooth MACs, version strings and connection timestamps. It is Serializable, so a
 * whole record can be stored or handed on, for example inside LatestDevInfo. The four-argument
 * constructor fills a usable record, while the no-argument one leaves every field at its Java
 * default. The isCamera and isSmartCharger tests compare type against one DeviceType constant
 * each.
 */
package com.jaltatia.wearablecamera.core.beans;

import java.io.Serializable;

public class DevInfo implements Serializable{

    private static final String TAG = DevInfo.class.getSimpleName();
    
    private String wlanMac;
    public String description;
    public String name;
    public String deviceId;
    public DeviceType type;
    public String ssid;
    public String btMac;
    public boolean connected;
    public long lastConnTime;
    public long updatedTime;
    public int productId;
    public int vendorId;
    public String hwId;
    public String hwVersion;
    public String swVersion;
    public String ip;
    public int cmdPort;
    public int dataPort;
    public String version;
    public String protocol;
    public String status;

    public DevInfo() {
        
    }
    
    /**
     * Fixes the ports at 7878 for commands and 8787 for data and reuses the WLAN MAC as deviceId.
     * It stamps updatedTime and lastConnTime from a single currentTimeMillis reading, so both
     * start equal.
     */
    public DevInfo(DeviceType deviceType, String address, String wlanMac, String btMac) {
        this.type = deviceType;
        this.ssid = null;
        this.ip = address;
        this.cmdPort = 7878;
        this.dataPort = 8787;
        this.wlanMac = wlanMac;
        this.deviceId = wlanMac;
        this.btMac = btMac;
        long timespan = System.currentTimeMillis();
        this.updatedTime = timespan;
        this.lastConnTime = timespan;        
    }
    
    public final String getWlanMac() {
        return wlanMac;
    }
    
    /**
     * Changes only wlanMac; deviceId keeps the MAC copied in by the constructor.
     */
    public final void setWlanMac(String mac) {
        wlanMac = mac;
    }
    
    /**
     * Calls equals on the constant, so a null type gives false rather than throwing.
     */
    public final boolean isCameraTcp() {
        return DeviceType.DEV_TYPE_CAMERA_TCP.equals(type);
    }
    
    public final boolean isCameraHttp() {
        return DeviceType.DEV_TYPE_CAMERA_HTTP.equals(type);
    }
    
    public final boolean isSmartCharger() {
        return DeviceType.DEV_TYPE_SMART_CHARGER.equals(type);
    }
    
    @Override
    public String toString() {
        return "DevInfo [deviceId=" + deviceId + ", type=" + type + ", ssid=" + ssid 
                + ", wlanMac=" + wlanMac + ", btMac=" + btMac + ", connected=" + connected 
                + ", lastConnTime=" + lastConnTime + ", updatedTime=" + updatedTime + ", name=" + name
                + ", description=" + description + ", productId=" + productId + ", vendorId=" + vendorId
                + ", hwId=" + hwId + ", hwVersion=" + hwVersion + ", swVersion=" + swVersion
                + ", ip=" + ip + ", cmdPort=" + cmdPort + ", dataPort=" + dataPort + 
                ", version=" + version + ", protocol=" + protocol + ", status=" + status + "]";
    }
}
