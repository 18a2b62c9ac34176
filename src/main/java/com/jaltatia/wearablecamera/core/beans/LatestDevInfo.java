/*
 * Serializable pair of DevInfo records, one for the camera and one for the dock; either may be
 * null.
 */
package com.jaltatia.wearablecamera.core.beans;

import java.io.Serializable;

public final class LatestDevInfo implements Serializable {

    public DevInfo camera;

    public DevInfo dock;
    
    public final String toString() {
        return "LatestDevInfo [camera=" + camera + ", dock=" + dock + "]";
    }

}
