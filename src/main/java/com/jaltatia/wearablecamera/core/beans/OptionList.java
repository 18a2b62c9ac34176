/*
 * Abstract list of selectable values that Setting indexes into; its enabled flag, true by default,
 * is what Setting.isEnabled reports.
 */
package com.jaltatia.wearablecamera.core.beans;

public abstract class OptionList {
    public boolean enabled = true;
    
    public abstract int getCount();
    public abstract Object getValue(final int index, final Object defValue);
    public abstract int indexOf(final Object value);
}
