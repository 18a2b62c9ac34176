/*
 * Keeps download tasks keyed by id in insertion order, with every public method synchronized on
 * the registry. createTask draws ids from a counter shared by all registries. After shutdown,
 * every method except reset and shutdown throws IllegalStateException, until reset reopens the
 * registry with no tasks.
 */
package com.jaltatia.wearablecamera.core.download;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class DownloadTaskRegistry {
	
	protected static AtomicLong idCounter;
	
	boolean closed = false;
	LinkedHashMap tasks;
    
    static {
        idCounter = new AtomicLong();
    }
	
	public DownloadTaskRegistry() {
		tasks = new LinkedHashMap();
	}
	
	private void checkNotClosed() {
		if (closed) {
			throw new IllegalStateException();
		}
	}
	
	private synchronized void clearTasks() {
		checkNotClosed();
		tasks.clear();
	}
	
	public final synchronized DownloadTask createTask(DownloadRequest request) {
		checkNotClosed();
        Long id = Long.valueOf(idCounter.getAndIncrement());
        // An id equal to DownloadTask.idCounter is passed over, and the next counter value is used
        // instead.
        if (id.longValue() == DownloadTask.idCounter)
            id = Long.valueOf(idCounter.getAndIncrement());
        DownloadTask task = new DownloadTask(request, id);
        tasks.put(task.getId(), task);
        return task;
    }
	
	public final synchronized void reset() {
		// closed must be cleared first, because clearTasks checks it and would throw on a
		// shut-down registry.
		closed = false;
		clearTasks();
	}
	
	public final synchronized void removeTask(DownloadTask task) {
		checkNotClosed();
		tasks.remove(task.getId());
	}
	
	public final synchronized void shutdown() {
		closed = true;
		tasks.clear();
	}
	
	public final synchronized void addTask(DownloadTask task) {
		checkNotClosed();
		tasks.put(task.getId(), task);
	}

	public final synchronized LinkedHashMap getTasks() {
		checkNotClosed();
		// Returns the live map, not a copy, so changes made through it act on the registry's own
		// tasks.
		return tasks;
	}
}
