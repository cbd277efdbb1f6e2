/*
 * Declares the binder calls of a module loader: each call except getVersion sends an ObjectWrapper
 * and a string, plus an int, a boolean or a second wrapper, and gets back a wrapper or an int.
 */
package app.dynamite;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.ObjectWrapper;

public interface DynamiteLoader extends IInterface {
    ObjectWrapper createModuleContext(ObjectWrapper objectWrapper, String str, int i) throws RemoteException;

    ObjectWrapper loadModule(ObjectWrapper objectWrapper, String str, int i) throws RemoteException;

    ObjectWrapper loadModuleWithFallback(ObjectWrapper objectWrapper, String str, int moduleInfoId, ObjectWrapper secondWrapper) throws RemoteException;

    int getModuleVersion(ObjectWrapper objectWrapper, String str, boolean flag) throws RemoteException;

    int getRemoteVersion(ObjectWrapper objectWrapper, String str, boolean flag) throws RemoteException;

    ObjectWrapper loadModuleWithTimeout(ObjectWrapper objectWrapper, String str, boolean flag, long timeout) throws RemoteException;

    /**
     * Takes no arguments; DynamiteLoaderProxy sends an empty parcel for it.
     */
    int getVersion() throws RemoteException;
}
