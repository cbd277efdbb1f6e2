/*
 * Client side of DynamiteLoader over a binder: each method fills a fresh parcel from obtainParcel,
 * sends it with transact under its own code, and decodes the reply. Int results are read and the
 * reply recycled here, while wrapper results hand the reply parcel to WrapperReader.read.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import wrapper.ObjectWrapper;
import ipc.RemoteProxyBase;
import ipc.ParcelUtil;

public final class DynamiteLoaderProxy extends RemoteProxyBase implements DynamiteLoader {
    public DynamiteLoaderProxy(IBinder iBinder) {
        // The descriptor string names the remote interface and is passed to RemoteProxyBase along
        // with the binder.
        super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoader");
    }

    @Override
    public final int getRemoteVersion(ObjectWrapper objectWrapper, String str, boolean flag) throws RemoteException {
        Parcel data = obtainParcel();
        // Arguments are written in the order the remote side reads them; swapping two writes
        // changes what it decodes.
        ParcelUtil.writeWrapper(data, objectWrapper);
        data.writeString(str);
        // The boolean travels as an int, 1 for true and 0 for false.
        data.writeInt(flag ? 1 : 0);
        Parcel reply = transact(5, data);
        int i = reply.readInt();
        // The reply is recycled only after its int has been read.
        reply.recycle();
        return i;
    }

    @Override
    public final ObjectWrapper loadModuleWithTimeout(ObjectWrapper objectWrapper, String str, boolean flag, long timeout) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtil.writeWrapper(data, objectWrapper);
        data.writeString(str);
        data.writeInt(flag ? 1 : 0);
        data.writeLong(timeout);
        // Code 7 is the only call that also carries a long, written after the flag.
        return WrapperReader.read(transact(7, data));
    }

    @Override
    public final ObjectWrapper loadModuleWithFallback(ObjectWrapper objectWrapper, String str, int i, ObjectWrapper secondWrapper) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtil.writeWrapper(data, objectWrapper);
        data.writeString(str);
        data.writeInt(i);
        ParcelUtil.writeWrapper(data, secondWrapper);
        return WrapperReader.read(transact(8, data));
    }

    @Override
    public final int getModuleVersion(ObjectWrapper objectWrapper, String str, boolean flag) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtil.writeWrapper(data, objectWrapper);
        data.writeString(str);
        data.writeInt(flag ? 1 : 0);
        Parcel reply = transact(3, data);
        int i = reply.readInt();
        reply.recycle();
        return i;
    }

    @Override
    public final ObjectWrapper createModuleContext(ObjectWrapper objectWrapper, String str, int i) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtil.writeWrapper(data, objectWrapper);
        data.writeString(str);
        data.writeInt(i);
        return WrapperReader.read(transact(2, data));
    }

    @Override
    public final ObjectWrapper loadModule(ObjectWrapper objectWrapper, String str, int i) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtil.writeWrapper(data, objectWrapper);
        data.writeString(str);
        data.writeInt(i);
        return WrapperReader.read(transact(4, data));
    }

    @Override
    public final int getVersion() throws RemoteException {
        // No arguments are written, but the empty parcel still goes out under code 6.
        Parcel reply = transact(6, obtainParcel());
        int i = reply.readInt();
        reply.recycle();
        return i;
    }
}
