/*
 * Factory the telemetry ApiDescriptor uses to create its connection; buildClient ignores the
 * options argument and passes the remaining arguments into a new ClientTelemetryConnection.
 */
package telemetry.client;

import android.content.Context;
import android.os.Looper;

import api.ApiDescriptor;

import remote.ConnectionFailureListener;
import remote.ConnectionListener;

public final class ClientTelemetryClientBuilder extends ApiDescriptor.ClientBuilder {
   @Override
   public final ApiDescriptor.ClientConnection buildClient(Context context, Looper looper,
         com.google.android.gms.common.internal.b_2 settings, Object options,
         ConnectionListener connectionListener, ConnectionFailureListener failureListener) {
      return new ClientTelemetryConnection(context, looper, settings, connectionListener, failureListener);
   }
}
