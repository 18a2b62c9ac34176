/*
 * Base for control modules whose schedule methods each queue one command through executeCommand
 * and return the id they were given, without waiting for a result. scheduleInfo sends a TaskInfo
 * and uses getDeviceId() as the id. scheduleNamed sends a string. scheduleSimple queues a
 * FlushTask, which stops recording on the device. These modules create no module of their own,
 * since createModule returns null.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.TaskInfo;

public abstract class ControlTaskBase extends DeviceModule {
	public ControlTaskBase(DeviceContext context) {
		super(context);
	}

	private synchronized int scheduleWithInfo(TaskInfo info, int id) {
		ParamCommand command = new ParamCommand(this, getDeviceContext(), id,
				info);
		executeCommand(command);

		return id;
	}

	public final synchronized int scheduleSimple(int id) {
		FlushTask command = new FlushTask(this, getDeviceContext(), id);
		executeCommand(command);
		return id;
	}

	/**
	 * Final, so subclasses cannot supply a module object.
	 */
	@Override
	protected final TaskBase createModule() {
		return null;
	}

	public final int scheduleInfo(TaskInfo info) {
		return scheduleWithInfo(info, getDeviceId());
	}

	public abstract String getName();

	public final synchronized int scheduleNamed(String name, int id) {
		StringCommand command = new StringCommand(this, getDeviceContext(), id,
				name);
		executeCommand(command);
		return id;
	}

	public final synchronized int scheduleFlush(int id) {
		StatusCommand command = new StatusCommand(this, getDeviceContext(), id);
		executeCommand(command);
		return id;
	}
}
