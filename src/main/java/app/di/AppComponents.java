/*
 * Builds one shared set of helper objects in final fields of a single static instance, created
 * when the class initialises; the static getters return three of them from that instance. The only
 * choice made is the compat helper, which depends on the device's Android API level. Every other
 * field gets a new object, except the time provider, which reuses the existing DefaultTimeProvider
 * instance.
 */
package app.di;

import android.os.Build;

import ads.ContextCache;
import ads.RendererClient;
import ads.SignalBuilder;

import com.google.android.gms.internal.ads.h0_2;
import com.google.android.gms.internal.ads.if_;
import com.google.android.gms.internal.ads.l0_2;
import com.google.android.gms.internal.ads.o0_2;
import com.google.android.gms.internal.ads.rf;
import com.google.android.gms.internal.ads.s_2;
import com.google.android.gms.internal.ads.w0_2;
import com.google.android.gms.internal.ads.x_2;

import helpers.CompatHelper;
import helpers.CompatHelperApi17;
import helpers.CompatHelperApi18;
import helpers.CompatHelperApi19;
import helpers.CompatHelperApi21;
import helpers.CompatHelperApi24;
import helpers.CompatHelperApi26;
import helpers.ListenerRegistry;
import helpers.ModeHelper;

import loader.ResourceLoader;

import support.AppSettings;
import support.FileSystemHelper;
import support.SessionStore;
import support.StorageHelper;

import time.DefaultTimeProvider;
import time.TimeProvider;

/**
 * Håller applikationens delade komponenter.
 */
public final class AppComponents {
    /**
     * Created eagerly during class initialisation, before any getter can run.
     */
    public static AppComponents instance = new AppComponents();

    public final l0_2 configManager;
    public final TimeProvider timeProvider;
    public final o0_2 eventStore;

    public final AppSettings appSettings;
    public final SessionStore sessionStore;
    public final com.google.android.gms.ads.internal.util.h_2 handlerUtil;
    public final w0_2 requestHelper;
    public final CompatHelper compatHelper;
    public final if_ messenger;
    public final ListenerRegistry listenerRegistry;
    public final rf dispatcher;
    public final com.google.android.gms.ads.internal.b_2 adsCore;
    public final com.google.android.gms.internal.ads.c_2 adsFactory;
    public final com.google.android.gms.ads.internal.util.b_2 textUtils;
    public final ContextCache executor;
    public final s_2 adManager;
    public final a2.a_2 analytics;
    public final StorageHelper storageHelper;
    public final FileSystemHelper fileSystem;
    public final ModeHelper locationProvider;
    public final ResourceLoader resourceLoader;
    public final x_2 pubSubManager;
    public final ModeHelper timerHelper;
    public final h0_2 idProvider;
    public final com.google.android.gms.ads.internal.util.f_2 threadUtils;
    public final SignalBuilder signalBuilder;
    public final RendererClient rendererClient;

    /**
     * Each final field must be assigned exactly once here, so a new field needs an assignment in
     * this constructor, and compatHelper needs one in every branch.
     */
    public AppComponents() {
        this.appSettings = new AppSettings(0);
        this.sessionStore = new SessionStore(0);
        this.handlerUtil = new com.google.android.gms.ads.internal.util.h_2();
        this.requestHelper = new w0_2();

        // Kompatibilitet baserat på Android-version
        if (Build.VERSION.SDK_INT >= 28) {
            this.compatHelper = new com.google.android.gms.ads.internal.util.a_2();
        } else if (Build.VERSION.SDK_INT >= 26) {
            this.compatHelper = new CompatHelperApi26();
        } else if (Build.VERSION.SDK_INT >= 24) {
            this.compatHelper = new CompatHelperApi24();
        } else if (Build.VERSION.SDK_INT >= 21) {
            this.compatHelper = new CompatHelperApi21();
        } else if (Build.VERSION.SDK_INT >= 19) {
            this.compatHelper = new CompatHelperApi19();
        } else if (Build.VERSION.SDK_INT >= 18) {
            this.compatHelper = new CompatHelperApi18();
        } else if (Build.VERSION.SDK_INT >= 17) {
            this.compatHelper = new CompatHelperApi17();
        } else {
            this.compatHelper = new CompatHelper();
        }

        this.messenger = new if_();
        this.configManager = new l0_2();
        this.listenerRegistry = new ListenerRegistry();
        this.dispatcher = new rf();

        // Reuses the shared DefaultTimeProvider object instead of making a new one.
        this.timeProvider = DefaultTimeProvider.instance;
        this.adsCore = new com.google.android.gms.ads.internal.b_2();
        this.adsFactory = new com.google.android.gms.internal.ads.c_2();
        this.textUtils = new com.google.android.gms.ads.internal.util.b_2();
        this.executor = new ContextCache();
        this.eventStore = new o0_2();
        this.adManager = new s_2();
        this.analytics = new a2.a_2();
        this.storageHelper = new StorageHelper(0);
        this.fileSystem = new FileSystemHelper(0);
        // locationProvider and timerHelper are both ModeHelper objects that differ only by the
        // constructor argument, 1 here and 5 below.
        this.locationProvider = new ModeHelper(1);
        this.resourceLoader = new ResourceLoader();
        this.pubSubManager = new x_2();
        this.timerHelper = new ModeHelper(5);
        this.idProvider = new h0_2();
        this.threadUtils = new com.google.android.gms.ads.internal.util.f_2();
        this.signalBuilder = new SignalBuilder();
        this.rendererClient = new RendererClient();
    }

    // Getters
    public static l0_2 getConfigManager() { return instance.configManager; }
    /**
     * Each getter reads from the current static instance, so they all return fields of the same
     * object.
     */
    public static TimeProvider getTimeProvider() { return instance.timeProvider; }
    public static o0_2 getEventStore() { return instance.eventStore; }
}
