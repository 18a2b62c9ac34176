/*
 * Holds one mutable ErrorCode that starts as NONE; getInstance returns a single shared instance
 * created when the class loads.
 */
package com.jaltatia.wearablecamera.core;

public final class StatusHolder {
	public static final StatusHolder getInstance() {
		return INSTANCE;
	}

	private static final StatusHolder INSTANCE = new StatusHolder();

	public StatusHolder() {
		state = ErrorCode.NONE;
	}

	public ErrorCode state;
}
