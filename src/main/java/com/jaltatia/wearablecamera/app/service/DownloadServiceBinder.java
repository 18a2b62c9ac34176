/*
 * Binder that DownloadService.onBind returns. Each interface method forwards its arguments to the
 * service, which resolves the id on its downloader.
 */
package com.jaltatia.wearablecamera.app.service;

/**
 * The Class DownloadServiceBinder.
 */
public final class DownloadServiceBinder extends DownloadServiceStub {
	
	final DownloadService service;
	
	/**
	 * Keeps the creating service, so every call reaches it.
	 */
	public DownloadServiceBinder(DownloadService myService) {
		super();
		this.service = myService;
	}

	@Override
	public final long addDownloadTask(String filename,String ftype) {
		return service.addDownloadTask(filename,ftype);
	}

	@Override
	public final void resumeTask(long id) {
		service.resumeTask(id);
	}

	@Override
	public final void pauseTask(long id) {
		service.pauseTask(id);
	}

	@Override
	public final boolean isPaused(long id) {
		return service.isPaused(id);
	}

	@Override
	public final boolean isDownloading(long id) {
		return service.isDownloading(id);
	}

	@Override
	public final boolean isCompleted(long id) {
		return service.isCompleted(id);
	}

	@Override
	public final int getProgress(long id) {
		return service.getProgress(id);
	}

	@Override
	public final int getSpeed(long id) {
		return service.getSpeed(id);
	}

	@Override
	public final void removeTask(long id) {
		service.removeTask(id);
	}

	@Override
	public final void setClientCallback(DownloadClient client) {
		// Replaces any earlier client. DownloadEventForwarder reads this field on every event, and
		// null stops forwarding.
		service.clientCallback = client;
	}

}
