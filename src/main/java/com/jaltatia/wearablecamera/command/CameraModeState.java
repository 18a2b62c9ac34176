/*
 * Wraps an integer camera mode: 0 is invalid, equality compares the value, and toString prints it
 * in decimal.
 */
package com.jaltatia.wearablecamera.command;

import com.jaltatia.wearablecamera.core.Session;

public final class CameraModeState extends Session {
    /**
     * Shared instance for the invalid mode 0.
     */
    public static final CameraModeState DEFAULT = new CameraModeState(0);
    public int value;

    public CameraModeState(int i) {
        this.value = i;
    }

    @Override
    public final boolean isValid() {
        return this.value != 0;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof CameraModeState) && this.value == ((CameraModeState) obj).value;
    }

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
