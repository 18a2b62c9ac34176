/*
 * Reads one integer from a JSON reply into space, preferring "param", then "free", then "total".
 * If none is present, space stays 0. A present key whose value isn't an integer throws
 * JSONException.
 */
package com.jaltatia.wearablecamera.core.beans;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpaceInfo {

    public SpaceInfo(JSONObject jsonObject) throws JSONException{
        
        if (jsonObject.has("param")) {
            space = jsonObject.getInt("param");
        } else if (jsonObject.has("free")) {
            space = jsonObject.getInt("free");
        } else if (jsonObject.has("total")) {
            space = jsonObject.getInt("total");
        }
    }

    public int space;

    @Override
    public final String toString() {
        return "SpaceInfo [space=" + space + "]";
    }

}
