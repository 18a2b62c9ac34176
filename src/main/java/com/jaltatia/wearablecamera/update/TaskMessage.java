/*
 * A request record: type selects the ServiceHandler action, and value and arg refine it.
 */
package com.jaltatia.wearablecamera.update;

public final class TaskMessage {
    public UpdateInfo info;
    public int type;
    public int arg;
    public int value;
}
