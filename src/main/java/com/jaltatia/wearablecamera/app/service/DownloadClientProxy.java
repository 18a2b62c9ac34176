/*
 * Client-side proxy that turns each DownloadClient callback into a two-way Binder transaction on
 * the wrapped IBinder. Every method writes the interface descriptor and the task id. Started,
 * error and progress also write one int. Each then sends a fixed code that
 * DownloadClientStub.onTransact switches on: 1 started, 2 waiting, 3 completed, 4 cancelled, 5
 * error, 6 progress. Codes and argument order must match on both sides.
 */
package com.jaltatia.wearablecamera.app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The proxy of a remote {@link DownloadClient}.
 */
final class DownloadClientProxy implements DownloadClient {
	/**
	 * The binder of the client that receives the callbacks; asBinder hands back this same object.
	 */
	private IBinder remote;
	DownloadClientProxy(IBinder iBinder) {
		this.remote = iBinder;
	}

	@Override
	public final void onTaskWaiting(long id_download_task) throws RemoteException {
		// Both parcels come from the pool and go back in the finally block, even when transact or
		// readException throws.
		Parcel MyReq = Parcel.obtain(),MyReply= Parcel.obtain();
		try {
			MyReq.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			MyReq.writeLong(id_download_task);
			// Flag 0 is a two-way call, so this thread blocks until the client's onTransact
			// returns.
			remote.transact(2, MyReq, MyReply, 0);
			// Rethrows any exception the stub wrote into the reply; after writeNoException it
			// returns normally.
			MyReply.readException();
		} finally {
			MyReply.recycle();
			MyReq.recycle();
		}
	}

	@Override
	public final void onTaskStarted(long id_download_task,int type)
			 throws RemoteException {
		Parcel MyReq = Parcel.obtain(),MyReply= Parcel.obtain();
		try {
			MyReq.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			MyReq.writeLong(id_download_task);
			// Written after the long because the stub reads the long first, then the int.
			MyReq.writeInt(type);
			remote.transact(1, MyReq, MyReply, 0);
			MyReply.readException();
		} finally {
			MyReply.recycle();
			MyReq.recycle();
		}
	}
	@Override
	public final IBinder asBinder(){
		return remote;
	}

	@Override
	public final void onTaskCompleted(long id_download_task) throws RemoteException {
		Parcel MyReq = Parcel.obtain(),MyReply= Parcel.obtain();
		try {
			MyReq.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			MyReq.writeLong(id_download_task);
			remote.transact(3, MyReq, MyReply, 0);
			MyReply.readException();
		} finally {
			MyReply.recycle();
			MyReq.recycle();
		}
	}

	@Override
	public final void onTaskError(long id_download_task, int errorType)
			 throws RemoteException {
		Parcel MyReq = Parcel.obtain(),MyReply= Parcel.obtain();
		try {
			MyReq.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			MyReq.writeLong(id_download_task);
			MyReq.writeInt(errorType);
			remote.transact(5, MyReq, MyReply, 0);
			MyReply.readException();
		} finally {
			MyReply.recycle();
			MyReq.recycle();
		}
	}

	@Override
	public final void onTaskCancelled(long id_download_task)
			throws RemoteException {
		Parcel MyReq = Parcel.obtain(),MyReply= Parcel.obtain();
		try {
			MyReq.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			MyReq.writeLong(id_download_task);
			remote.transact(4, MyReq, MyReply, 0);
			MyReply.readException();
		} finally {
			MyReply.recycle();
			MyReq.recycle();
		}
	}

	@Override
	public final void onTaskProgress(long id_download_task, int progress) throws RemoteException {
		Parcel MyReq = Parcel.obtain(),MyReply= Parcel.obtain();
		try {
			MyReq.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
			MyReq.writeLong(id_download_task);
			MyReq.writeInt(progress);
			remote.transact(6, MyReq, MyReply, 0);
			MyReply.readException();
		} finally {
			MyReply.recycle();
			MyReq.recycle();
		}
	}


}
