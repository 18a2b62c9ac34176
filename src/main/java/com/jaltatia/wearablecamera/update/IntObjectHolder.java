/*
 * Mutable pair of an int code and any object, both public and changeable after construction.
 */
package com.jaltatia.wearablecamera.update;

public final class IntObjectHolder {

    public int code;
    public Object data;

    public IntObjectHolder(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
