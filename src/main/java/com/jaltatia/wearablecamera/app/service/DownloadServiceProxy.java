/*
 * Client-side binder proxy for IDownloadService that turns each method call into a transaction on
 * the remote binder. Every method obtains two parcels, writes the interface descriptor and then
 * the arguments, calls transact with a fixed code, reads the remote exception header and then any
 * result, and recycles both parcels in a finally block. The codes and the write order must match
 * the switch in DownloadServiceStub.onTransact: 1 add, 2 progress, 3 speed, 4 resume, 5 pause, 6
 * remove, 7 paused, 8 downloading, 9 completed, 10 callback.
 */
package com.jaltatia.wearablecamera.app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class DownloadServiceProxy implements IDownloadService {

    /**
     * Every transaction goes through this binder, and asBinder hands it back unchanged.
     */
    private IBinder remote;

    DownloadServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final long addDownloadTask(String url, String savePath) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The stub's enforceInterface checks this exact descriptor, so the call fails on the
            // service side if the two strings differ.
            data.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
            // url is written before savePath because the stub reads the two strings in that order.
            data.writeString(url);
            data.writeString(savePath);
            // Flags 0 makes this a two-way call that blocks until the reply parcel is filled.
            remote.transact(1, data, reply, 0);
            // The stub writes a no-exception header before the result, so this must be read first;
            // it rethrows any exception the service side reported.
            reply.readException();
            // The long is the task id the service returns; the other task methods take it back as
            // their argument.
            return reply.readLong();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void resumeTask(long taskId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
            data.writeLong(taskId);
            remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setClientCallback(DownloadClient callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
            // A null callback is sent as a null binder, which the stub turns back into a null
            // callback.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        // Returns the remote binder itself, not this proxy.
        return remote;
    }

    @Override
    public final void pauseTask(long taskId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
            data.writeLong(taskId);
            remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean isPaused(long taskId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
            data.writeLong(taskId);
            remote.transact(7, data, reply, 0);
            reply.readException();
            // Booleans travel as ints; the stub writes 1 or 0, and any nonzero value reads as
            // true.
            _result = (0 != reply.readInt());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public final boolean isDownloading(long taskId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
            data.writeLong(taskId);
            remote.transact(8, data, reply, 0);
            reply.readException();
            _result = (0 != reply.readInt());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public final boolean isCompleted(long taskId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
            data.writeLong(taskId);
            // Code 9 routes to isCompleted on the service side; codes 7 and 8 above route to
            // isPaused and isDownloading the same way.
            remote.transact(9, data, reply, 0);
            reply.readException();
            _result = (0 != reply.readInt());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public final int getProgress(long taskId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
            data.writeLong(taskId);
            remote.transact(2, data, reply, 0);
            reply.readException();
            // The int is passed through exactly as the service's getProgress returned it.
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final int getSpeed(long taskId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
            data.writeLong(taskId);
            remote.transact(3, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void removeTask(long taskId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
            data.writeLong(taskId);
            // Code 6 routes to removeTask; the reply holds only the exception header.
            remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
