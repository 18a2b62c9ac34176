/*
 * Holds the choices for one device setting, taken from a JSON array. A two-element array whose
 * first element is an Integer is read as an inclusive range [min, max], and any other array is
 * read as an explicit list of values. The inherited enabled flag selects the mode, true for list
 * and false for range, and getCount, indexOf and getValue each branch on it.
 */
package com.jaltatia.wearablecamera.httpdevice;

import com.jaltatia.wearablecamera.core.beans.OptionList;

import org.json.JSONArray;

final class JsonRangeList extends OptionList {
	
    JSONArray values;
    int minValue;
    int maxValue;

    /**
     * 两个整数的数组表示取值范围[min, max]，否则为取值列表
     */
    public JsonRangeList(JSONArray values) {
        this.values = values;
        this.enabled = true;
        if (values.length() == 2) {
            Object obj = values.opt(0);
            if (obj != null && obj instanceof Integer) {
                this.enabled = false;
                this.minValue = values.optInt(0);
                this.maxValue = values.optInt(1);
            }
        }
    }

    @Override
    public final int getCount() {
        // A range counts both ends, so [2, 6] gives 5.
        return this.enabled ? this.values.length() : (this.maxValue - this.minValue) + 1;
    }

    @Override
    public final int indexOf(Object obj) {
        if (this.enabled) {
            int j = getCount();
            for (int i = 0; i < j; i++) {
                Object val = getValue(i, null);
                // List entries match by their string form, so 3 finds "3".
                if (val != null && String.valueOf(val).equals(String.valueOf(obj))) {
                    return i;
                }
            }
        } else {
            try {
                // In a range, 4 within [2, 6] maps to index 2. A value outside the range, or one
                // that is not numeric, gives -1.
                int i = Integer.valueOf(String.valueOf(obj));
                if (i >= this.minValue && i <= this.maxValue) {
                    return i - this.minValue;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public final Object getValue(int index, Object defVal) {
        if (this.enabled) {
            Object val = this.values.opt(index);
            return val != null ? val : defVal;
        }
        return (index >= getCount() || index < 0) ? defVal : Integer.valueOf(this.minValue + index);
    }
}
