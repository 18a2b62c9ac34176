/*
 * Holds an untyped list of items; nothing else happens here.
 */
package com.jaltatia.wearablecamera.core;

import java.util.ArrayList;

public final class SessionHolder {

    ArrayList items = new ArrayList();

    public SessionHolder() {

    }
}
