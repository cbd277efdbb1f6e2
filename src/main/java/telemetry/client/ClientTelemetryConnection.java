/*
 * Binds to the remote telemetry service. The constructor hands the base class the context, looper,
 * the fixed value 270, the settings and both listeners. The overrides supply the feature list, a
 * fixed integer, the interface descriptor, a start action string and the conversion of a returned
 * binder into a ClientTelemetryService.
 */
package telemetry.client;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.ipc.TelemetryScopes;

import feature.ApiFeature;

import remote.ConnectionFailureListener;
import remote.ConnectionListener;

public final class ClientTelemetryConnection extends com.google.android.gms.common.internal.c_2 {
   public ClientTelemetryConnection(Context context, Looper looper, com.google.android.gms.common.internal.b_2 settings,
         ConnectionListener connectionListener, ConnectionFailureListener failureListener) {
      super(context, looper, 270, settings, connectionListener, failureListener);
   }

   @Override
   public final ApiFeature[] u() {
      return TelemetryScopes.allScopes;
   }

   @Override
   public final int f() {
      return 203390000;
   }

   @Override
   public final IInterface s(IBinder binder) {
      // A null binder yields null. Otherwise a same-process implementation registered under the
      // descriptor is used directly, and anything else is wrapped in a ClientTelemetryProxy that
      // marshals calls across the binder.
      if (binder == null) {
         return null;
      } else {
         // This descriptor must match the one returned by y and the token that
         // ClientTelemetryProxy writes.
         IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
         if (localInterface instanceof ClientTelemetryService) {
            return (ClientTelemetryService)localInterface;
         } else {
            ClientTelemetryProxy proxy = new ClientTelemetryProxy(binder);
            return proxy;
         }
      }
   }

   @Override
   public final String y() {
      return "com.google.android.gms.common.internal.service.IClientTelemetryService";
   }

   @Override
   public final String z() {
      return "com.google.android.gms.common.telemetry.service.START";
   }
}
