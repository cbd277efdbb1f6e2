/*
 * Client side of DynamiteLoaderV2: both methods write the same four arguments in the same order
 * and return the wrapper read from the reply, so only the transaction code tells them apart.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import wrapper.ObjectWrapper;
import ipc.RemoteProxyBase;
import ipc.ParcelUtil;

public final class DynamiteLoaderV2Proxy extends RemoteProxyBase implements DynamiteLoaderV2 {
    public DynamiteLoaderV2Proxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
    }

    @Override
    public final ObjectWrapper loadModuleWithFallback(ObjectWrapper objectWrapper, String str, int i, ObjectWrapper secondWrapper) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtil.writeWrapper(data, objectWrapper);
        data.writeString(str);
        data.writeInt(i);
        ParcelUtil.writeWrapper(data, secondWrapper);
        // Code 2 here, while DynamiteLoaderProxy sends code 8 for its same-named call, since each
        // interface numbers its own calls.
        return WrapperReader.read(transact(2, data));
    }

    @Override
    public final ObjectWrapper loadModuleV3(ObjectWrapper objectWrapper, String str, int i, ObjectWrapper secondWrapper) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtil.writeWrapper(data, objectWrapper);
        data.writeString(str);
        data.writeInt(i);
        ParcelUtil.writeWrapper(data, secondWrapper);
        // Code 3 is the only thing that sets this call apart from loadModuleWithFallback.
        return WrapperReader.read(transact(3, data));
    }
}
