package com.jaltatia.media;

/**
 * 标记接口1
 */
public interface MarkerInterfaceOne {
}
