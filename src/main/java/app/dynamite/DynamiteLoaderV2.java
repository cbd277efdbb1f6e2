/*
 * Declares a two-call binder interface; both calls send a wrapper, a string, an int and a second
 * wrapper, and return a wrapper.
 */
package app.dynamite;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.ObjectWrapper;

public interface DynamiteLoaderV2 extends IInterface {
    ObjectWrapper loadModuleWithFallback(ObjectWrapper objectWrapper, String str, int i, ObjectWrapper secondWrapper) throws RemoteException;

    ObjectWrapper loadModuleV3(ObjectWrapper objectWrapper, String str, int i, ObjectWrapper secondWrapper) throws RemoteException;
}
