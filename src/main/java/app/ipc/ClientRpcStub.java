/*
 * Receives binder transactions for a sign-in callback interface. assist sends codes above 16777215
 * to Binder's default handling and checks the interface token for the rest; onTransact then reads
 * each known code's parcelled arguments in order. Only code 8 acts on what it reads, posting a
 * PurchaseHistoryNotifier to the coordinator's handler; the other known codes read their values
 * and drop them, and unknown codes return false.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import common.ResultData;

import connection.SignInCoordinator;

import signin.AuthResultData;
import signin.SignInCallbacks;
import signin.SignInPayload;
import signin.SignInResponse;

import billing.PurchaseHistoryNotifier;

/**
 * Binder stub that reads the parcelled arguments of each incoming callback transaction.
 */
public class ClientRpcStub extends Binder implements IInterface {
    

    /**
     * Returns true only when the default Binder handling took a code above 16777215; for lower
     * codes it returns false so onTransact goes on to read the arguments.
     */
    private boolean assist(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > 16777215) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the caller's interface token differs from this stub's
        // descriptor, before any argument is read.
        data.enforceInterface(getInterfaceDescriptor());
        return false;
    }

    public ClientRpcStub(String str) {
        attachInterface(this, str);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (assist(code, data, reply, flags)) {
            return true;
        }

        // Runs before the switch, so any subclass used here must implement SignInCallbacks or
        // every code below 16777215 fails with ClassCastException.
        SignInCallbacks callbacks = ((SignInCallbacks) this);
        switch (code) {
            case 4:
            case 6:
            {
                ParcelHelper.createParcelable(data, Status.CREATOR);
                break;
            }
            case 3: {
                // Parcel values are read in the order they were written, so ResultData must be
                // read before AuthResultData.
                ResultData resultData = ParcelHelper.createParcelable(data, ResultData.CREATOR);
                AuthResultData authResultData = ParcelHelper.createParcelable(data, AuthResultData.CREATOR);
                break;
            }
            case 8: {
                SignInResponse response = ParcelHelper.createParcelable(data, SignInResponse.CREATOR);
                // This branch requires the callbacks object to be a SignInCoordinator; posting to
                // its handler runs the notifier on that handler's thread rather than the binder
                // thread.
                SignInCoordinator coordinator = (SignInCoordinator) callbacks;
                coordinator.handler.post(new PurchaseHistoryNotifier(coordinator, response));
                break;
            }
            case 7: {
                Status status = ParcelHelper.createParcelable(data, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = ParcelHelper.createParcelable(data, GoogleSignInAccount.CREATOR);
                break;
            }
            case 9: {
                SignInPayload payload = ParcelHelper.createParcelable(data, SignInPayload.CREATOR);
                break;
            }
            default:
                return false;
        }
        // Marks the reply as a normal result, so the caller reading it sees no exception.
        reply.writeNoException();
        return true;
    }

}
