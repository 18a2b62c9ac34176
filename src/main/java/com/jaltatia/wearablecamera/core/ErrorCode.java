/*
 * Error states, each tied to an int: GENERAL to -1 and NONE to 0.
 */
package com.jaltatia.wearablecamera.core;

public enum ErrorCode {
	GENERAL(-1), NONE(0);

	private ErrorCode(int value) {
		code = value;
	}

	private final int code;
}
