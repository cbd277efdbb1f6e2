/*
 * Callable that runs one of six tasks, chosen by type, on its two stored objects first and second;
 * which constructor was used fixes the type. Type 0 builds context info through a per-Context
 * cache. Type 1 calls a() on the h0_2 source with "getAppInstanceId". Types 2 and 4 combine
 * results of earlier futures into a request or a parsed response. Type 3 starts a provider once
 * and waits for its stream, and type 5 hands a value to listeners taken from a list of futures.
 * Several tasks block in Future.get(), so call() waits until those futures finish.
 */
package ads;

import android.content.Context;
import android.os.Bundle;

import java.io.InputStream;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import app.di.AppComponents;
import tasks.ProviderCallback;

public final class TaskRunner implements Callable {
    public final Object first;
    public final Object second;
    // Selects which task call() runs.
    public final int type;

    /**
     * Argument roles differ between constructors: here the bundle future goes to first and the
     * SignalBundle to second, which case 2 relies on.
     */
    public TaskRunner(SignalBundle signalBundle, AdFuture bundleFuture) {
        type = 2;
        this.second = signalBundle;
        this.first = bundleFuture;
    }

    public TaskRunner(AdResponseHolder adResponseHolder, com.google.android.gms.internal.ads.e0_2 response) {
        type = 3;
        this.second = adResponseHolder;
        this.first = response;
    }

    public TaskRunner(AdFuture jsonFuture, AdFuture contentFuture) {
        type = 4;
        this.second = jsonFuture;
        this.first = contentFuture;
    }

    public TaskRunner(com.google.android.gms.internal.ads.h0_2 source, Context context) {
        type = 1;
        this.first = source;
        this.second = context;
    }

    /**
     * Type 5 keeps the list of listener futures in second and the value passed to each listener in
     * first.
     */
    public TaskRunner(List list, Object obj) {
        type = 5;
        this.second = list;
        this.first = obj;
    }

    /**
     * Type 0 keeps the cache in first and the Context in second.
     */
    public TaskRunner(ContextCache contextCache, Context context) {
        type = 0;
        this.first = contextCache;
        this.second = context;
    }

    @Override
    public final Object call() throws InterruptedException, ExecutionException, TimeoutException {
        int taskType = this.type;
        switch (taskType) {
            case 0:
                ContextCache contextCache = (ContextCache) this.first;
                Context context = (Context) this.second;
                // entries is used as a WeakHashMap, so a cached Context key does not keep that
                // Context alive. With a TTL of 60000 ms, an entry stamped at 1000 is reused until
                // the current time passes 61000, after which info is rebuilt from the context
                // alone. In both cases a new ContextInfoEntry is stored.
                ContextInfoEntry entry = (ContextInfoEntry) ((WeakHashMap) contextCache.entries).get(context);
                // A cached entry is reused while it is younger than the configured TTL.
                ContextInfo info = (entry == null || entry.timestamp + ((Long) CacheSettings.contextInfoTtl.get()).longValue() < AppComponents.instance.timeProvider.currentTimeMillis()) ? new ContextInfoBuilder(context).build() : new ContextInfoBuilder(context, entry.info).build();
                ((WeakHashMap) contextCache.entries).put(context, new ContextInfoEntry(info));
                return info;
            case 1:
                return (String) ((com.google.android.gms.internal.ads.h0_2) this.first).a("getAppInstanceId", (Context) this.second);
            case 2:
                SignalBundle signalBundle = (SignalBundle) this.second;
                Future bundleFuture = (AdFuture) this.first;
                // bundleFuture.get() blocks until the bundle is ready; the signals value comes
                // from signalsSource.get().get(), and the last two arguments are null.
                return new com.google.android.gms.internal.ads.e0_2((Bundle) bundleFuture.get(), signalBundle.adInfo, signalBundle.appInfo, signalBundle.deviceInfo, signalBundle.requestInfo, signalBundle.extraInfo, signalBundle.signalsSource.get().get(), signalBundle.options, null, null);
            case 3:
                AdResponseHolder adResponseHolder = (AdResponseHolder) this.second;
                com.google.android.gms.internal.ads.e0_2 request = (com.google.android.gms.internal.ads.e0_2) this.first;
                ContextProvider contextProvider = adResponseHolder.provider;
                com.google.android.gms.internal.ads.p0_2<InputStream> streamFuture;
                // Under the provider's lock, only the first call connects the client, records its
                // request and registers ProviderCallback on the shared executor; later calls, even
                // with a different request, reuse the same streamFuture.
                synchronized (contextProvider.lock) {
                    if (!contextProvider.started) {
                        contextProvider.started = true;
                        contextProvider.request = request;
                        contextProvider.client.connect();
                        com.google.android.gms.internal.ads.p0_2 future = contextProvider.streamFuture;
                        ProviderCallback callback = new ProviderCallback(contextProvider);
                        AdExecutor executor = ExecutorPool.shared;
                        future.b.c(callback, executor);
                    }
                    streamFuture = contextProvider.streamFuture;
                }
                // Waits up to the number of seconds in the streamTimeoutSeconds flag.
                return (InputStream) streamFuture.get(((Integer) FlagRuntime.instance.flags.get(Flags.streamTimeoutSeconds)).intValue(), TimeUnit.SECONDS);
            case 4:
                // Here second is the JSON future and first the content future; the JSON result is
                // fetched first, and both calls block.
                return new ParsedAdResponse((JSONObject) ((Future) this.second).get(), (AdContent) ((Future) this.first).get());
            default:
                List list = (List) this.second;
                Object obj = this.first;
                // The futures are waited on in list order and null listeners are skipped; the same
                // obj is returned afterwards, and with an empty list it is returned right away.
                for (AdFuture resultFuture : (List<AdFuture>) list) {
                    ResultListener listener = (ResultListener) resultFuture.get();
                    if (listener != null) {
                        listener.onResult(obj);
                    }
                }
                return obj;
        }
    }
}
