/*
 * Adapts a settings options JSON array to the base OptionList, answering count, lookup and values
 * straight from the array.
 */
package com.jaltatia.wearablecamera.command;

import org.json.JSONArray;

final class OptionList extends com.jaltatia.wearablecamera.core.beans.OptionList {
    JSONArray options;

    public OptionList(JSONArray options) {
        this.options = options;
        this.enabled = true;
    }

    @Override
    public final int getCount() {
        return options.length();
    }

    /**
     * Matches by string form, so 5 and "5" are equal. Null entries are skipped, and -1 means no
     * match.
     */
    @Override
    public final int indexOf(Object value) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            Object value2 = getValue(i, null);
            if (value2 != null && String.valueOf(value2).equals(String.valueOf(value))) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public final Object getValue(int index, Object defaultValue) {
        // opt returns null for an out-of-range index, which becomes defaultValue.
        Object value = options.opt(index);
        return value == null ? defaultValue : value;
    }

}
