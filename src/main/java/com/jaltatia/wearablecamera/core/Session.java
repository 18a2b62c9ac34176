/*
 * Base for a session: subclasses must report validity and supply their own toString.
 */
package com.jaltatia.wearablecamera.core;

public abstract class Session {
	public abstract boolean isValid();

	@Override
	public abstract String toString();
}
