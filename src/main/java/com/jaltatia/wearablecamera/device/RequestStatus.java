package com.jaltatia.wearablecamera.device;

/**
 *  request status in the processing.
 *  <p>
 * 异步请求枚举类
 * 
 */
public enum RequestStatus {
    /** 初始状态 */
    CREATED,
    /**
     * WifiDeviceManager.onEvent acts only on DISCOVERING and FINISHED.
     */
    PENDING,
    RUNNING,
    SCANNING,
    CONNECTING,
    /** 扫一扫Wifi，局域网搜索设备 */
    DISCOVERING,
    DISCOVERED,
    LOADING,
    FINISHED;
}
