/*
 * Binder interface through which a g_2 telemetry record is sent.
 */
package telemetry.client;

import android.os.IInterface;

import com.google.android.gms.common.internal.g_2;

public interface ClientTelemetryService extends IInterface {
   void sendTelemetry(g_2 data);
}
