/*
 * Event object with a type and a payload; the one-argument constructor fixes type at 0 and stores
 * the given object, and toString prints both fields.
 */
package com.jaltatia.wearablecamera.ui.onboard;

/**
 * Posted once the user session has been loaded.
 */
public final class DataBootstrapEvent {

    public int type;
    public Object payload;

    public DataBootstrapEvent() {
    }

    public DataBootstrapEvent(Object user) {
        this.type = 0;
        this.payload = user;
    }

    @Override
    public final String toString() {
        return "DataBootstrapEvent " +
                "[type=" + type +
                ", payload=" + payload +
                "]";
    }
}
