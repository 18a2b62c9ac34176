/*
 * Outcome of an operation run on a group of items. success holds "all" when every item succeeded,
 * and failList carries the failures.
 */
package com.jaltatia.wearablecamera.core.beans;

import org.json.JSONArray;

public final class GroupResult {
    public String type;
    public boolean verbose;
    public String success;
    public JSONArray failList;
    
    
    /**
     * A null failList counts as zero failures rather than an error.
     */
    public final int getFailCount() {
        if (failList == null) {
            return 0;
        } else {
            return failList.length();
        }
    }
    
    public final boolean isAllSucceeded() {
        return "all".equals(success);
    }

    @Override
    public final String toString() {
        return "GroupOperationResult [type=" + type + ", verbose=" + verbose + ", success=" + success
                + ", fail_list=" + failList + "]";
    }
}
