/*
 * Mutable box around one object, whose public field can be replaced after construction.
 */
package com.jaltatia.wearablecamera.update;

public final class ObjectHolder {
    public Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }
}
