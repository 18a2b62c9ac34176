/*
 * Service-side base for IDownloadService: a subclass supplies the task methods and this class
 * routes binder transactions to them. The constructor registers the object under the descriptor,
 * so asInterface returns it directly to callers in the same process, while other processes get a
 * DownloadServiceProxy. Each incoming transaction is decoded in onTransact by its code, arguments
 * are read in the order the proxy wrote them, the matching method runs, and a no-exception header
 * followed by any result goes into the reply.
 */
package com.jaltatia.wearablecamera.app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DownloadServiceStub extends Binder implements IDownloadService {

    public DownloadServiceStub() {
        // Registering here is what lets queryLocalInterface find this object, so same-process
        // callers skip parceling entirely.
        this.attachInterface(this, "com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
    }

    public static IDownloadService asInterface(IBinder obj) {
        // A null binder yields a null interface, not a proxy.
        if (obj == null) {
            return null;
        }
        // A non-null match means the binder lives in this process and is already an
        // IDownloadService, so it is returned as is; otherwise the binder is remote and gets
        // wrapped.
        IInterface iface = obj.queryLocalInterface("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
        if (iface != null && iface instanceof IDownloadService)
            return (IDownloadService) iface;
        return new DownloadServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        switch (code) {
            // Binder's descriptor query is answered with the same string the proxy writes as its
            // token.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
                break;
            }

            case 1: {
                // Rejects a call whose token differs from this descriptor before any argument is
                // read.
                data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
                String url = data.readString();
                String savePath = data.readString();
                long _result = addDownloadTask(url, savePath);
                // The header goes before the result because the proxy calls readException before
                // reading the long.
                reply.writeNoException();
                reply.writeLong(_result);
                break;
            }

            case 2: {
                data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
                long taskId = data.readLong();
                int _result = getProgress(taskId);
                reply.writeNoException();
                reply.writeInt(_result);
                break;
            }

            case 3: {
                data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
                long taskId = data.readLong();
                int _result = getSpeed(taskId);
                reply.writeNoException();
                reply.writeInt(_result);
                break;
            }

            case 4: {
                data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
                long taskId = data.readLong();
                this.resumeTask(taskId);
                reply.writeNoException();
                break;
            }

            case 5: {
                data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
                long taskId = data.readLong();
                this.pauseTask(taskId);
                reply.writeNoException();
                break;
            }

            case 6: {
                data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
                long taskId = data.readLong();
                this.removeTask(taskId);
                reply.writeNoException();
                break;
            }

            case 7: {
                data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
                long taskId = data.readLong();
                boolean _result = this.isPaused(taskId);
                reply.writeNoException();
                // Encodes the boolean as 1 or 0 for the proxy's nonzero check.
                reply.writeInt((_result) ? (1) : (0));
                break;
            }

            case 8: {
                data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
                long taskId = data.readLong();
                boolean _result = this.isDownloading(taskId);
                reply.writeNoException();
                reply.writeInt((_result) ? (1) : (0));
                break;
            }

            case 9: {
                data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
                long taskId = data.readLong();
                boolean _result = this.isCompleted(taskId);
                reply.writeNoException();
                reply.writeInt((_result) ? (1) : (0));
                break;
            }

            case 10: {
                data.enforceInterface("com.jaltatia.wearablecamera.app.service.IDownloadServiceInterface");
                IBinder iBinder = data.readStrongBinder();
                DownloadClient callback;
                // A null binder from the proxy means a null callback, which is passed on to
                // setClientCallback.
                if (iBinder == null) {
                    callback = null;
                } else {
                    // A client in this process is used directly; a client elsewhere is wrapped in
                    // DownloadClientProxy so calls back to it become transactions.
                    IInterface clientIface = iBinder.queryLocalInterface("com.jaltatia.wearablecamera.app.service.IDownloadClientInterface");
                    callback = clientIface != null && clientIface instanceof DownloadClient
                            ? (DownloadClient) clientIface
                            : new DownloadClientProxy(iBinder);
                }
                this.setClientCallback(callback);
                reply.writeNoException();
                break;
            }

            default: {
                // Codes outside 1 to 10 fall to Binder's default handling, which decides the
                // return value.
                return super.onTransact(code, data, reply, flags);
            }
        }

        // True tells the binder layer the code was handled and the reply is complete.
        return true;
    }
}
