/*
 * Checked exception that keeps the rejected return value both in returnValue and in its message.
 */
package com.jaltatia.wearablecamera.core;

public final class InvalidReturnException extends Exception {
	public int returnValue;

	public InvalidReturnException(int returnValue) {
		super("Invalid return value:" + returnValue);
		this.returnValue = returnValue;
	}
}
