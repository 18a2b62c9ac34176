/*
 * Outcome codes kept in resultCode fields; only SUCCESS makes WifiDeviceManager save a discovered
 * device.
 */
package com.jaltatia.wearablecamera.device;

/**
 * 结果标识枚举类型
 * 
 */
public enum ResultCode {
    /** 成功 */
    SUCCESS,
    ERROR,
    ERROR_NO_DEVICE,
    ERROR_NOT_WEARABLE_DEVICE,
    ERROR_LOAD,
    ERROR_TIMEOUT,
    ERROR_CANCELED,
    /** 认证失败 */
    ERROR_AUTH,
    /** 设置系统时间失败 */
    ERROR_SET_CLOCK;

}
