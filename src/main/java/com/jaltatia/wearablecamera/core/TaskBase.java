/*
 * Base for a unit owned by a DeviceModule. Subclasses report readiness, priority and a
 * StatusHolder, getConnection reaches the device context through the owner, and onFinish does
 * nothing unless overridden.
 */
package com.jaltatia.wearablecamera.core;

public abstract class TaskBase {

	protected DeviceModule owner;

	public TaskBase(DeviceModule owner) {
		this.owner = owner;
	}

	public abstract boolean isReady();

	public void onFinish() {
	}

	public abstract StatusHolder getStatusHolder();

	public final DeviceContext getConnection() {
		return owner.getDeviceContext();
	}

	public abstract int getPriority();
}
