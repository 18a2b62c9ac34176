/*
 * Holds two StatusFlags values in the public fields first and second, in constructor order.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.StatusFlags;

public final class TaskPair {
	public TaskPair(StatusFlags flags1, StatusFlags flags2) {
		this.first = flags1;
		this.second = flags2;
	}

	public StatusFlags first;
	public StatusFlags second;
}
