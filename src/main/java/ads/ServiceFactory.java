/*
 * Factory whose get() builds a single kind of object, chosen by factoryId, from the value of a
 * wrapped InstanceProvider. Each static for* method fixes one provider type together with its id.
 * Most cases wrap the provided value in a new emitter, holder or tracker, while ids 6, 18, 20 and
 * 27 pass their result through NullChecks.requireValue. get() keeps nothing between calls and asks
 * the provider again each time.
 */
package ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Collections;
import java.util.Set;

import appevents.AppEventListener;
import client.AdClient;
import app.di.AppComponents;
import env.Environment;
import reward.RewardListener;

public final class ServiceFactory implements InstanceFactory {
    // Selects which object get() builds.
    public final int factoryId;
    /**
     * Each case casts the provider's value to its own expected type, so the provider must match
     * factoryId or get() throws ClassCastException.
     */
    public final InstanceProvider<AdEventSource> provider;

    public static ServiceFactory forVideo(InstanceProvider<com.google.android.gms.internal.ads.v0_2> source) {
        return new ServiceFactory(source, 25);
    }

    public static ServiceFactory forAppInfo(InstanceProvider<Context> source) {
        return new ServiceFactory(source, 27);
    }

    public static ServiceFactory forContext(InstanceProvider<Context> source) {
        return new ServiceFactory(source, 28);
    }

    public static ServiceFactory forAdClient(InstanceProvider<AdClient> source) {
        return new ServiceFactory(source, 3);
    }

    public static ServiceFactory forCheckedInstance(InstanceProvider<com.google.android.gms.internal.ads.t1_2> source) {
        return new ServiceFactory(source, 6);
    }

    /**
     * The listener-set helpers map to the emitter ids 7 to 16; these ids are not in the order the
     * helpers are listed, so check the switch before adding one.
     */
    public static ServiceFactory forFailureListeners(InstanceProvider<Set<ListenerEntry<FailureListener>>> source) {
        return new ServiceFactory(source, 10);
    }

    public static ServiceFactory forImpressionListeners(InstanceProvider<Set<ListenerEntry<ImpressionListener>>> source) {
        return new ServiceFactory(source, 8);
    }

    public static ServiceFactory forLoadListeners(InstanceProvider<Set<ListenerEntry<LoadListener>>> source) {
        return new ServiceFactory(source, 9);
    }

    public static ServiceFactory forAppEventListeners(InstanceProvider<Set<ListenerEntry<AppEventListener>>> source) {
        return new ServiceFactory(source, 13);
    }

    public static ServiceFactory forVideoListeners(InstanceProvider<Set<ListenerEntry<VideoListener>>> source) {
        return new ServiceFactory(source, 12);
    }

    public static ServiceFactory forRewardListeners(InstanceProvider<Set<ListenerEntry<RewardListener>>> source) {
        return new ServiceFactory(source, 11);
    }

    public static ServiceFactory forClickListeners(InstanceProvider<Set<ListenerEntry<ClickListener>>> source) {
        return new ServiceFactory(source, 7);
    }

    public static ServiceFactory forDisplayListeners(InstanceProvider<Set<ListenerEntry<DisplayListener>>> source) {
        return new ServiceFactory(source, 14);
    }

    public static ServiceFactory forLeaveListeners(InstanceProvider<Set<ListenerEntry<LeaveListener>>> source) {
        return new ServiceFactory(source, 15);
    }

    public static ServiceFactory forResumeListeners(InstanceProvider<Set<ListenerEntry<ResumeListener>>> source) {
        return new ServiceFactory(source, 16);
    }

    public static ServiceFactory forAdValue(InstanceProvider<com.google.android.gms.internal.ads.t_2> source) {
        return new ServiceFactory(source, 4);
    }

    /**
     * Ids 18 and 19 chain together: 19 builds a LoadForwarder around a LoadEmitter, and 18 turns a
     * LoadForwarder into a one-entry listener set on the shared executor.
     */
    public static ServiceFactory forLoadForwarder(InstanceProvider<LoadForwarder> source) {
        return new ServiceFactory(source, 18);
    }

    public static ServiceFactory forLoadEmitter(InstanceProvider<LoadEmitter> source) {
        return new ServiceFactory(source, 19);
    }

    /**
     * Returns a set holding only "banner" when the configuration has a banner size, and an empty
     * set otherwise; both sets are immutable. Used by id 20.
     */
    public static Set<String> adFormats(AdConfiguration configuration) {
        Set set;
        if (configuration.bannerSize != null) {
            set = Collections.singleton("banner");
        } else {
            set = Collections.emptySet();
        }
        NullChecks.requireValue(set);
        return (Set) set;
    }

    /**
     * Returns the context's ApplicationInfo after requireValue has checked it; used by id 27.
     */
    public static ApplicationInfo applicationInfo(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        NullChecks.requireValue(applicationInfo);
        return applicationInfo;
    }

    /**
     * The raw provider type lets any provider be paired with any id; ids 0, 1, 2, 5, 17, 20 to 24
     * and 26, and any value outside 0 to 28, have no static helper.
     */
    public ServiceFactory(InstanceProvider provider, int factoryId) {
        this.provider = provider;
        this.factoryId = factoryId;
    }

    @Override
    public final Object get() {
        switch (this.factoryId) {
            case 0:
                return new AdEventForwarder((AdEventSource) this.provider.get());
            case 1:
                // Also reads the current analytics value from AppComponents.instance each time
                // this case builds.
                return new com.google.android.gms.internal.ads.c6((Context) this.provider.get(), AppComponents.instance.analytics.current());
            case 2:
                return new com.google.android.gms.ads.internal.util.c_2((Context) this.provider.get());
            case 3:
                return new AdClientHolder((AdClient) this.provider.get());
            case 4:
                return new AdValueHolder(((com.google.android.gms.internal.ads.t_2) this.provider.get()).a);
            case 5:
                // Chooses between two flags depending on whether the provided RequestContext has a
                // request, and returns that flag's value as a Boolean.
                return Boolean.valueOf(FlagRuntime.instance.flags.get(((RequestContext) this.provider.get()).request() != null ? Flags.enabledWithRequestContext : Flags.enabledWithoutRequestContext).booleanValue());
            case 6:
                com.google.android.gms.internal.ads.t1_2 instance = (com.google.android.gms.internal.ads.t1_2) this.provider.get();
                NullChecks.requireValue(instance);
                // Returns the provided instance itself rather than a new wrapper, once
                // requireValue has checked it.
                return instance;
            case 7:
                return new ClickEmitter((Set) this.provider.get());
            case 8:
                return new ImpressionEmitter((Set) this.provider.get());
            case 9:
                return new LoadEmitter((Set) this.provider.get());
            case 10:
                return new FailureEmitter((Set) this.provider.get());
            case 11:
                return new RewardEmitter((Set) this.provider.get());
            case 12:
                return new VideoEmitter((Set) this.provider.get());
            case 13:
                return new AppEventEmitter((Set) this.provider.get());
            case 14:
                return new DisplayEmitter((Set) this.provider.get());
            case 15:
                return new LeaveEmitter((Set) this.provider.get());
            case 16:
                return new ResumeEmitter((Set) this.provider.get());
            case 17:
                return new LifecycleEmitter((Set) this.provider.get());
            case 18:
                LoadForwarder forwarder = (LoadForwarder) this.provider.get();
                // Pairs the forwarder with the shared executor inside a one-element immutable set.
                Set forwarders = Collections.singleton(new ListenerEntry<>(forwarder, ExecutorPool.shared));
                NullChecks.requireValue(forwarders);
                return forwarders;
            case 19:
                return new LoadForwarder((LoadEmitter) this.provider.get());
            case 20:
                return adFormats((AdConfiguration) this.provider.get());
            case 21:
                return new SessionMonitor((AdSession) this.provider.get());
            case 22:
                return new SessionMonitorWrapper((SessionMonitor) this.provider.get());
            case 23:
                return new SessionTracker((AdSession) this.provider.get());
            case 24:
                // Returns a single ListenerEntry rather than a set, pairing the StateListener with
                // the shared executor.
                return new ListenerEntry((StateListener) this.provider.get(), ExecutorPool.shared);
            case 25:
                return new VideoHandler(((com.google.android.gms.internal.ads.v0_2) this.provider.get()));
            case 26:
                return new EnvironmentTracker(((Environment) this.provider.get()));
            case 27:
                return applicationInfo((Context) this.provider.get());
            case 28:
                return new ContextProvider((Context) this.provider.get());
            default:
                // Any id not listed, such as 29 or a negative value, builds a ContextMonitor and
                // so casts the provided value to Context.
                return new ContextMonitor((Context) this.provider.get());
        }
    }
}
