/*
 * Ordered map from crash fields to text; insertion order is kept.
 */
package com.jaltatia.wearablecamera.crash;

import java.util.LinkedHashMap;

public final class CrashData extends LinkedHashMap<CrashField, String> {
}
