/*
 * Carries discovery progress on the event bus, a start or an end.
 */
package com.jaltatia.wearablecamera.device;

/**
 * 查询相机，开始还是结束条件
 * 
 */
public final class DiscoverStateEvent {
    
    // 0: start, 1: end
    public int state = 0;
    
    public DiscoverStateEvent(int state) {
        this.state = state;
    }
}
