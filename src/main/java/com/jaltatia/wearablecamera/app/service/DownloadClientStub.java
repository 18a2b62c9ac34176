/*
 * Receiving side of the DownloadClient callbacks. onTransact unpacks the codes sent by
 * DownloadClientProxy and calls the matching abstract callback on this object. Subclasses supply
 * the six callbacks; the stub only handles marshalling.
 */
package com.jaltatia.wearablecamera.app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder stub of {@link DownloadClient}.
 */
public abstract class DownloadClientStub extends Binder implements
		DownloadClient {
	
	public DownloadClientStub() {
		// Registers this object under the shared descriptor, so a local lookup of the binder
		// returns this instance instead of a proxy.
		this.attachInterface(this, "com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch(code)
		{
		case 1:
		{
			// Throws SecurityException if the caller wrote a different interface token, so a
			// mismatched sender fails before any argument is read.
			data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			long id_download_task = data.readLong();
			int type = data.readInt();
			this.onTaskStarted(id_download_task,type);
			// Marks the reply as successful, so the proxy's readException returns normally.
			reply.writeNoException();
			return true;
		}
		case 2:
		{
			data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			long id_download_task = data.readLong();
			this.onTaskWaiting(id_download_task);
			reply.writeNoException();
			return true;
		}
		case 3:
		{
			data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			long id_download_task = data.readLong();
			this.onTaskCompleted(id_download_task);
			reply.writeNoException();
			return true;
		}case 4:
		{
			data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			long id_download_task = data.readLong();
			this.onTaskCancelled(id_download_task);
			reply.writeNoException();
			return true;
		}case 5:
		{
			data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			long id_download_task = data.readLong();
			int errorType = data.readInt();
			this.onTaskError(id_download_task, errorType);
			reply.writeNoException();
			return true;
		}case 6:
		{
			data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			long id_download_task = data.readLong();
			int progress = data.readInt();
			this.onTaskProgress(id_download_task, progress);
			reply.writeNoException();
			return true;
		}case IBinder.INTERFACE_TRANSACTION:
		{
			// Answers the framework's descriptor query with the same string the proxy writes as
			// its token.
			reply.writeString("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			return true;
		}
		}
		// Any other code is handed to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
