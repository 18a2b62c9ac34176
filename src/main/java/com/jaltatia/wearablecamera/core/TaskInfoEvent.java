/*
 * Event carrying a single TaskInfo in a public mutable field.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.TaskInfo;

public final class TaskInfoEvent {
	public TaskInfo info;

	public TaskInfoEvent(TaskInfo taskInfo) {
		this.info = taskInfo;
	}
}
