/*
 * Reports a load outcome by seq; errno stays at -1 until it is set.
 */
package com.jaltatia.wearablecamera.core;

public final class LoadingEvent {
	public int errno = -1;
	public int seq;

	@Override
	public final String toString() {
		return "LoadingEvent [seq=" + this.seq + ", errno=" + this.errno + "]";
	}
}
