package com.jaltatia.media;

/**
 * Sent by RecordHandler as the obj of what 7, with the file path.
 */
public enum RecordResult {
    /**录像成功*/
    OK,
    /**内存不足*/
    OUT_OF_MEMORY,
    /**录像时间小于2000ms*/
    TIME_SHORT,
    /**可用空间不足*/
    DISK_SPACE,
    /**磁盘IO错误*/
    DISK_IO,
    /**其他错误*/
    UNKNOWN;
}
