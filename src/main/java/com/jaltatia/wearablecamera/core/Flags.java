/*
 * Tests whether any of the low nine bits is set; 0x200 gives false and 0x201 gives true.
 */
package com.jaltatia.wearablecamera.core;

public final class Flags {
	public static boolean hasLowBits(int flags) {
		return (flags & 0x1ff) != 0;
	}
}
