/*
 * Three public mutable tallies for successes, failures and pending items, each starting at zero.
 */
package com.jaltatia.wearablecamera.core;

public final class Counters {
	public int successCount = 0;
	public int failureCount = 0;
	public int pendingCount = 0;
}
