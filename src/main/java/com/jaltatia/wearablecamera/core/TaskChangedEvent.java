/*
 * Event pairing a TaskInfo's old and new value; toString prints the new one before the old one.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.TaskInfo;

public final class TaskChangedEvent {
	public TaskInfo oldInfo;
	public TaskInfo info;

	public TaskChangedEvent(TaskInfo oldInfo, TaskInfo newInfo) {
		this.oldInfo = oldInfo;
		this.info = newInfo;
	}

	@Override
	public final String toString() {
		return "TaskChangedEvent [info=" + this.info + ", old=" + this.oldInfo
				+ "]";
	}
}
