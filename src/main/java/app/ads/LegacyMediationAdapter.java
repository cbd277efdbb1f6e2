/*
 * Declares a deprecated mediation adapter contract that exposes its parameter classes and a
 * destroy hook.
 */
package app.ads;

@Deprecated

public interface LegacyMediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS extends com.google.ads.mediation.a_2> {
    void destroy();

    Class<ADDITIONAL_PARAMETERS> getAdditionalParametersType();

    Class<SERVER_PARAMETERS> getServerParametersType();
}
