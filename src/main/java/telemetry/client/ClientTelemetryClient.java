/*
 * Provides a telemetry client built on ApiClient. A static ApiDescriptor pairs the name
 * ClientTelemetry.API with a ClientTelemetryClientBuilder. requestTelemetry wraps the g_2 data in
 * a TelemetryLogCall that requires the clientTelemetry feature, submits it through runCall and
 * returns the ResultTask.
 */
package telemetry.client;

import android.content.Context;

import ads.ResultTask;

import api.ApiClient;
import api.ApiDescriptor;

import app.ipc.TelemetryScopes;

import calls.TelemetryLogCall;

import com.google.android.gms.common.internal.g_2;

import feature.ApiFeature;

import logging.TelemetryLogger;

import remote.TaskCall;

public final class ClientTelemetryClient extends ApiClient<ApiDescriptor.Options.None> implements TelemetryLogger {
   public static final ApiDescriptor<ApiDescriptor.Options.None> API;

   static {
      ApiDescriptor.Key key = new ApiDescriptor.Key<>();
      ClientTelemetryClientBuilder builder = new ClientTelemetryClientBuilder();
      // Built once when the class loads, so every client shares this descriptor and key.
      API = new ApiDescriptor<>("ClientTelemetry.API", builder, key);
   }

   public ClientTelemetryClient(Context context) {
      super(context, API, ApiDescriptor.Options.NONE, ApiClient.Settings.DEFAULT);
   }

   public final ResultTask requestTelemetry(g_2 data) {
      TaskCall.Builder builder = new TaskCall.Builder<>(null);
      // The call declares exactly one required feature, TelemetryScopes.clientTelemetry.
      ApiFeature[] features = new ApiFeature[]{TelemetryScopes.clientTelemetry};
      builder.features = features;
      builder.autoResolve = false;
      builder.call = new TelemetryLogCall(data);
      return this.runCall(2, builder.build());
   }
}
