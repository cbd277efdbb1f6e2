package app.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ads.f40;

import com.google.android.gms.location.LocationRequest;

public class LocationSettingsSuccessListener implements n3.e_2<k3.e_2> {
    public final LocationTracker owner;

    public LocationSettingsSuccessListener(LocationTracker owner) {
        this.owner = owner;
    }

    @Override
    public void a(k3.e_2 locationSettingsResponse) {
        Log.i(LocationSettingsSuccessListener.class.getSimpleName(), "All location settings are satisfied.");

        k3.a_2 client = owner.settingsClient;
        LocationRequest request = owner.locationRequest;
        k3.b_2 callback = owner.callback;
        Looper looper = Looper.myLooper();

        // register the callback for location updates on the current looper
        g3.s_2 internalRequest = new g3.s_2(request, g3.s_2.m, null, false, false, false, null, false, false, null, Long.MAX_VALUE);
        // Without a looper on this thread the check throws, so this must run on a looper thread
        // such as the main thread.
        if (looper == null) {
            com.google.android.gms.common.internal.f_2.j(Looper.myLooper() != null,
                    "Can't create handler inside thread that has not called Looper.prepare()");
            looper = Looper.myLooper();
        }
        String listenerType = k3.b_2.class.getSimpleName();
        com.google.android.gms.common.internal.f_2.h(callback, "Listener must not be null");
        com.google.android.gms.common.internal.f_2.h(looper, "Looper must not be null");
        com.google.android.gms.common.internal.f_2.h(listenerType, "Listener type must not be null");
        com.google.android.gms.common.api.internal.c_2 listenerHolder = new com.google.android.gms.common.api.internal.c_2<>(looper,
                callback, listenerType);
        k3.i_2 unregisterFunction = new k3.i_2(client, listenerHolder);
        f40 registerFunction = new f40(client, unregisterFunction, callback, null, internalRequest, listenerHolder);
        com.google.android.gms.common.api.internal.e_2 registration = new com.google.android.gms.common.api.internal.e_2<>(null);
        registration.a = registerFunction;
        registration.b = unregisterFunction;
        registration.c = listenerHolder;
        // This method key is shared by the registration and the unregister step, so the two stay
        // paired.
        registration.d = 2436;
        com.google.android.gms.common.internal.f_2.b(true, "Must set register function");
        com.google.android.gms.common.internal.f_2.b(registration.b != null, "Must set unregister function");
        com.google.android.gms.common.internal.f_2.b(registration.c != null, "Must set holder");
        com.google.android.gms.common.api.internal.c_2.a_2 listenerKey = registration.c.c;
        com.google.android.gms.common.internal.f_2.h(listenerKey, "Key must not be null");
        com.google.android.gms.common.api.internal.c_2 holder = registration.c;
        int methodKey = registration.d;
        t2.r_2 registerMethod = new t2.r_2(registration, holder, null, true, methodKey);
        com.google.android.gms.common.api.internal.p_2 unregisterMethod = new com.google.android.gms.common.api.internal.p_2(registration, listenerKey);
        Runnable releaseCallback = t2.q_2.b;
        com.google.android.gms.common.internal.f_2.h(holder.c, "Listener has already been released.");
        com.google.android.gms.common.internal.f_2.h(listenerKey, "Listener has already been released.");
        com.google.android.gms.common.api.internal.b_2 apiManager = client.h;
        n3.g_2<Void> taskSource = new n3.g_2<>();
        apiManager.b(taskSource, methodKey, client);
        com.google.android.gms.common.api.internal.r_2 registerCall = new com.google.android.gms.common.api.internal.r_2(new t2.p_2(registerMethod,
                unregisterMethod, releaseCallback), taskSource);
        Handler handler = apiManager.o;
        // Registration is posted to the API manager's handler, so updates start asynchronously
        // after this method returns.
        handler.sendMessage(handler.obtainMessage(8, new t2.o_2(registerCall, apiManager.j.get(), client)));

        Log.i(LocationTracker.class.getSimpleName(), "updateUI()");
    }
}
