/*
 * Sends telemetry to the remote service over a binder. sendTelemetry writes the interface token, a
 * presence flag and the parcelable into a pooled Parcel, then issues transaction code 1 with no
 * reply.
 */
package telemetry.client;

import android.os.IBinder;
import android.os.Parcel;

import ads.BinderProxyBase;

import app.ipc.ParcelHelper;

import com.google.android.gms.common.internal.g_2;

public final class ClientTelemetryProxy extends BinderProxyBase implements ClientTelemetryService {
   public ClientTelemetryProxy(IBinder binder) {
      super(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 1);
   }

   @Override
   public final void sendTelemetry(g_2 data) {
      try {
         // The parcel is recycled in the finally block even when transact throws, which returns it
         // to the pool.
         Parcel parcel = Parcel.obtain();
         parcel.writeInterfaceToken(descriptor);
         int helperCode = ParcelHelper.code;
         // 0 marks a missing parcelable, 1 a present one
         if (data == null) {
            parcel.writeInt(0);
         } else {
            parcel.writeInt(1);
            data.writeToParcel(parcel, 0);
         }
         try {
            // one-way transaction, no reply parcel
            remote.transact(1, parcel, null, 1);
         } finally {
            parcel.recycle();
         }
      } catch (Throwable thrown) {
         // Any failure, including RemoteException, passes through sneakyThrow unchanged, so
         // callers see the original exception type.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions such as RemoteException without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
