/*
 * Declares the CLIENT_TELEMETRY feature descriptor and an array listing it as the only scope.
 */
package app.ipc;

import common.FeatureInfo;

/**
 * Feature descriptors for client telemetry.
 */
public final class TelemetryScopes {
    public static final FeatureInfo clientTelemetry = new FeatureInfo("CLIENT_TELEMETRY", 1L);
    public static final FeatureInfo[] allScopes = new FeatureInfo[]{clientTelemetry};
}
