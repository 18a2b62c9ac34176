package com.jaltatia.media;

/**
 * 标记接口2
 */
public interface MarkerInterfaceTwo {
}
