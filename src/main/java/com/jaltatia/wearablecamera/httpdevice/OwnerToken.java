/*
 * Wraps the text token the camera returns at login as a Session. sendRequest sends toString as the
 * token field only while isValid holds, that is, while the token is neither null nor empty.
 */
package com.jaltatia.wearablecamera.httpdevice;

import android.text.TextUtils;

import com.jaltatia.wearablecamera.core.Session;

public final class OwnerToken extends Session {
    
    public static final OwnerToken EMPTY = new OwnerToken(null);
    
    public String token;
    
    public OwnerToken(String token) {
        this.token = token;
    }
    
    @Override
    public final boolean isValid() {
        return !TextUtils.isEmpty(this.token);
    }
    
    @Override
    public final boolean equals(Object obj) {
        boolean flag = false;
        // Two tokens are equal when their texts match or when both are null.
        if (obj instanceof OwnerToken) {
            if (this.token != null) {
                flag = this.token.equals(((OwnerToken) obj).token);
            } else if (((OwnerToken) obj).token == null) {
                flag = true;
            }
        }
        return flag;
    }
    
    @Override
    public final String toString() {
        return this.token;
    }
    
}
