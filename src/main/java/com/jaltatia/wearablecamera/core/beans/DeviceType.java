/*
 * Lists the device kinds that DevInfo's isCameraTcp, isCameraHttp and isSmartCharger test for.
 */
package com.jaltatia.wearablecamera.core.beans;

public enum DeviceType {
    
    DEV_TYPE_SMART_CHARGER,

    DEV_TYPE_CAMERA_TCP,
    
    DEV_TYPE_CAMERA_HTTP;

}
