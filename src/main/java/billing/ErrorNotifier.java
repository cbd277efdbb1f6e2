/*
 * Runs one of many small deferred actions, chosen by a type code fixed at construction. Each
 * constructor stores two objects in target and argument and sets the code. run() switches on that
 * code and casts both fields back to the types that constructor took. Each constructor's argument
 * order and code must therefore match its case in run(), or the casts throw ClassCastException.
 * The actions cover delivering a result under a lock, logging an acknowledge failure, cancelling a
 * slow Future, relaying a Future's outcome to a callback, attaching a PNG to a report, queueing an
 * item and forwarding events to listeners.
 */
package billing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import ads.a0_2;
import ads.b7;
import ads.bc0;
import ads.cc0;
import ads.ci;
import ads.dg0;
import ads.dq0;
import ads.et0;
import ads.f40;
import ads.fv;
import ads.fw;
import ads.hi;
import ads.hz;
import ads.ik;
import ads.mg;
import ads.ng;
import ads.oj0;
import ads.p6;
import ads.pp0;
import ads.ps0;
import ads.qg;
import ads.rh;
import ads.t8;
import ads.th;
import ads.tl;
import ads.tm0;
import ads.tv;
import ads.ug;
import ads.uj0;
import ads.uv0;
import ads.vq0;
import ads.vy0;
import ads.wj;
import ads.ws;
import ads.wx0;
import ads.xj;
import ads.zm;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.internal.ads.a8;
import com.google.android.gms.internal.ads.b0_2;
import com.google.android.gms.internal.ads.b8;
import com.google.android.gms.internal.ads.ed;
import com.google.android.gms.internal.ads.g0_2;
import com.google.android.gms.internal.ads.h1_2;
import com.google.android.gms.internal.ads.hf;
import com.google.android.gms.internal.ads.jf;
import com.google.android.gms.internal.ads.l0_2;
import com.google.android.gms.internal.ads.l5_2;
import com.google.android.gms.internal.ads.lf;
import com.google.android.gms.internal.ads.m5_2;
import com.google.android.gms.internal.ads.p0_2;
import com.google.android.gms.internal.ads.q0_2;
import com.google.android.gms.internal.ads.qd;
import com.google.android.gms.internal.ads.r0_2;
import com.google.android.gms.internal.ads.u0_2;
import com.google.android.gms.internal.ads.w6;
import com.google.android.gms.internal.ads.x4_2;
import com.google.android.gms.internal.ads.zzaqt;

import d5.a_2$d;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Runnable whose action is selected by {@code type}.
 */
public final class ErrorNotifier implements Runnable {
    /**
     * First stored object. Its type depends on the constructor: some put the receiver here, others
     * the payload.
     */
    public final Object target;
    /**
     * Second stored object. Which slot holds the receiver and which the payload differs per
     * constructor, so check the matching constructor before editing a case.
     */
    public final Object argument;
    /**
     * Selects the branch in run() and toString(). Code 28 has no case of its own and is handled by
     * the default branch.
     */
    public final int type;

    /**
     * Performs exactly the action for the stored type code. Most branches catch nothing, so an
     * exception from a callee propagates to whoever runs this Runnable. Cases 4, 12, 15, 21, 24
     * and 27 catch some or all of theirs.
     */
    @Override
    public final void run() {
        switch (this.type) {
         case 0:
            {
                // Locking on the owner's a makes the null check on c and the callback one step
                // relative to other code that locks the same object. If c is null, the result is
                // dropped.
                synchronized (((q_2) this.target).a) {
                    if (((q_2) this.target).c != null) {
                        ((a_2$d) ((q_2) this.target).c).a((g_2) this.argument);
                    }
                    // Returning inside the synchronized block still releases the monitor.
                    return;
                }
            }
         case 1:
            {
                // String.valueOf turns a null exception into "null" rather than throwing. The 32
                // added to the capacity is exactly the length of "Error acknowledge purchase; ex:
                // ".
                String s = String.valueOf(this.argument);
                i3.a_2.b("BillingClient", new StringBuilder(s.length() + 32).append("Error acknowledge purchase; ex: ").append(s).toString());
                ((d5.e_2) ((k_2) this.target).c).a(r_2.m);
                return;
            }
         case 2:
            {
                // Acts only on a task that is still pending. A finished or already-cancelled
                // Future leaves the fallback unrun.
                if (!((Future) this.argument).isDone() && !((Future) this.argument).isCancelled()) {
                    ((Future) this.argument).cancel(true);
                    // cancel(true) may interrupt the running task. The fallback runs only after
                    // this branch tried to cancel, and is skipped when no Runnable was supplied.
                    i3.a_2.b("BillingClient", "Async task is taking too long, cancel it!");
                    if (this.target != null) {
                        ((Runnable) this.target).run();
                    }
                }
                return;
            }
         case 4:
            {
                // A RemoteException from the remote call is logged rather than rethrown, so this
                // case never fails on it.
                try {
                    ((t8) ((f1.y_2) this.target).c).Z(tm0.c((x1.a_2) this.argument));
                }
                catch (RemoteException ex) {
                    e.e_2.t("#007 Could not call remote method.", ex);
                }
                return;
            }
         case 5:
            {
                f2.m_2.a(((zzaqt) this.target).a, (AdOverlayInfoParcel) this.argument, true);
                return;
            }
         case 6:
            {
                ((mg) this.argument).g((String) this.target);
                return;
            }
         case 7:
            {
                // Compression runs before the reporter's lock is taken, so the lock covers only
                // the builder updates.
                g0_2 reporter = (g0_2) this.argument;
                Bitmap bitmap = (Bitmap) this.target;
                uj0 output = new uj0();
                // PNG is lossless, so Android ignores the quality value 0 here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, output);
                synchronized (reporter.i) {
                    ed.b_2 report = reporter.a;
                    ed.b_2 image = qd.f_2.B();
                    oj0 bytes = output.a();
                    // a builder's message is copied before it is changed
                    if (image.d) {
                        image.n();
                        image.d = false;
                    }
                    qd.f_2.y((qd.f_2) image.c, bytes);
                    if (image.d) {
                        image.n();
                        image.d = false;
                    }
                    qd.f_2.A((qd.f_2) image.c, "image/png");
                    qd.f_2.a_2 imageType = qd.f_2.a_2.TYPE_CREATIVE;
                    if (image.d) {
                        image.n();
                        image.d = false;
                    }
                    qd.f_2.z((qd.f_2) image.c, imageType);
                    // The image message is finished first, so the report receives a built message
                    // rather than a builder.
                    qd.f_2 built = (qd.f_2) image.j();
                    // The report builder gets the same copy-before-change check as the image
                    // builder before the image is attached.
                    if (report.d) {
                        report.n();
                        report.d = false;
                    }
                    qd.B((qd) report.c, built);
                    return;
                }
            }
         case 8:
            {
                th adapter = (th) this.argument;
                String message = (String) this.target;
                // With no listener set, the error message is dropped silently.
                q0_2 listener = adapter.h;
                if (listener != null) {
                    ((r0_2) listener).j("ExoPlayerAdapter error", message);
                }
                return;
            }
         case 9:
            {
                wj webView = ((xj) this.argument).a;
                // Uri.parse does not validate its input, so a malformed string still produces a
                // Uri and reaches the client.
                Uri uri = Uri.parse((String) this.target);
                ik client = webView.b.e0();
                // With no client, the message is only logged and the Uri is discarded.
                if (client == null) {
                    e.e_2.v("Unable to pass GMSG, no AdWebViewClient for AdWebView!");
                }
                else {
                    ((u0_2) client).U(uri);
                }
                return;
            }
         case 10:
            {
                ((qg) ng.e).execute(new v_2((h1_2) this.argument, (Runnable) this.target));
                // The argument and runnable are wrapped together in a v_2 and handed to the
                // executor, so the work runs later on that executor rather than on this thread.
                return;
            }
         case 11:
            {
                ((c3.zm) this.argument).b.n("AFMA_updateActiveView", (JSONObject) this.target);
                return;
            }
         case 12:
            {
                // Catching Throwable means even an Error from D is reported and logged instead of
                // escaping to the executor.
                try {
                    ((c3.ws) this.argument).D(this.target);
                    return;
                }
                catch (Throwable ex) {
                    // The failure is recorded under the tag "EventEmitter.notify" before being
                    // logged.
                    e2.m_2.B.g.c(ex, "EventEmitter.notify");
                    e.e_2.g("Event emitter exception.", ex);
                    return;
                }
            }
         case 13:
            {
                ((fv) this.argument).j((c3.fw) this.target);
                return;
            }
         case 14:
            {
                // Only whether a container was supplied matters; the ViewGroup itself is not used.
                boolean hasView = (ViewGroup) this.target != null;
                // Nothing is reported when d.n() is null.
                if (((c3.tv) this.argument).d.n() != null) {
                    // A k() of 1 or 2 sends one call with that number as a string. A k() of 6
                    // sends "2" and then "1". For example, k()==2 gives h(f, "2", hasView). Any
                    // other value sends nothing.
                    if (2 != ((c3.tv) this.argument).d.k() && 1 != ((c3.tv) this.argument).d.k()) {
                        if (6 == ((c3.tv) this.argument).d.k()) {
                            ((c3.tv) this.argument).a.h(((c3.tv) this.argument).b.f, "2", hasView);
                            ((c3.tv) this.argument).a.h(((c3.tv) this.argument).b.f, "1", hasView);
                        }
                    }
                    else {
                        ((c3.tv) this.argument).a.h(((c3.tv) this.argument).b.f, String.valueOf(((c3.tv) this.argument).d.k()), hasView);
                    }
                }
                return;
            }
         case 15:
            {
                try {
                    ((p6) this.target).G4(((c3.hz) this.argument).d());
                }
                catch (RemoteException ex) {
                    // The failure from G4 is logged with an empty message and not rethrown.
                    e.e_2.q("", ex);
                }
                return;
            }
         case 16:
            {
                p0_2 future = (p0_2) this.target;
                // Reads the string field e_4 from the shared settings object.
                String value = ((com.google.android.gms.ads.internal.util.g_2) e2.m_2.B.g.f()).k().e_4;
                // TextUtils.isEmpty treats null and "" alike. Either one fails the future with a
                // bare Exception instead of completing it.
                if (!TextUtils.isEmpty(value)) {
                    future.a(value);
                    return;
                }
                future.b(new Exception());
                return;
            }
         case 17:
            {
                ((x4_2) ((tl) this.argument).e_4).d.l0((wx0) this.target);
                return;
            }
         case 18:
            {
                ((l5_2) ((tl) this.argument).e_4).e_4.l0((wx0) this.target);
                return;
            }
         case 19:
            {
                ((m5_2) ((tl) this.argument).e_4).d.l0((wx0) this.target);
                return;
            }
         case 20:
            {
                ((bc0) ((f40) this.argument).g).c.S((cc0) this.target);
                return;
            }
         case 21:
            {
                // A dg0 that already carries a failure is reported straight away, without reading
                // the Future.
                Throwable failure = (this.argument instanceof dg0) ? ((dg0) this.argument).a() : null;
                if (failure != null) {
                    ((b8) this.target).v(failure);
                    return;
                }
                final Object value;
                try {
                    // Exactly one of v or f runs on each path. An ExecutionException is unwrapped
                    // to its cause, while a RuntimeException or Error is passed through as is.
                    value = a8.n((Future) this.argument);
                }
                catch (ExecutionException ex) {
                    ((b8) this.target).v(ex.getCause());
                    return;
                }
                catch (RuntimeException ex) {
                    ((b8) this.target).v(ex);
                    return;
                }
                catch (Error ex) {
                    ((b8) this.target).v(ex);
                    return;
                }
                ((b8) this.target).f(value);
                return;
            }
         case 22:
            {
                // The player is reached through the owner widget's d field.
                final dq0 player = (dq0) ((androidx.appcompat.widget.z_2) this.target).d;
                final pp0 format = (pp0) this.argument;
                // k.get() may return null, in which case nothing is sent.
                final b7 listener = (rh) ((c3.ci) player).k.get();
                // The event needs the a0_2.l1 flag to be on and both the listener and the format
                // to be present. Format fields that are null still go into the HashMap, which
                // accepts null values.
                if (vy0.j.f.a(a0_2.l1).booleanValue() && listener != null && format != null) {
                    final HashMap hashMap = new HashMap();
                    hashMap.put("audioMime", format.f);
                    hashMap.put("audioSampleMime", format.g);
                    hashMap.put("audioCodec", format.d);
                    listener.B("onMetadataEvent", hashMap);
                }
                return;
            }
         case 23:
            {
                final ci player = (ci) ((et0) this.target).f;
                // With no l listener the load failure is dropped.
                final hi l = player.l;
                if (l != null) {
                    // player.g.k decides the channel: h with "onLoadException" when set, b with
                    // "onLoadError" otherwise.
                    if (player.g.k) {
                        l.h("onLoadException", (IOException) this.argument);
                    }
                    else {
                        l.b("onLoadError", (IOException) this.argument);
                    }
                }
                return;
            }
         case 24:
            {
                try {
                    ((ps0) this.target).c.put((c3.o_2) this.argument);
                }
                catch (InterruptedException ex2) {
                    // Restores the interrupt flag so code further up the stack can still see the
                    // interruption. In that case the item is not queued.
                    Thread.currentThread().interrupt();
                }
                return;
            }
         case 25:
            {
                // only the listener's presence is checked for this event
                ((uv0) ((ug) this.target).d).getClass();
                return;
            }
         case 26:
            {
                // only the listener's presence is checked for this event
                ((uv0) ((ug) this.target).d).getClass();
                return;
            }
         case 27:
            {
                lf task = (lf) this.target;
                View view = (View) this.argument;
                try {
                    // The content snapshot copies task fields g through p before the view is
                    // walked, so later changes to the task do not affect this run.
                    final hf content = new hf(task.g, task.h, task.i, task.j, task.k, task.l, task.m, task.p);
                    final Context context = e2.m_2.B.f.b();
                    // The tag check runs only when a context exists and task.n is non-empty.
                    // Otherwise every view is processed.
                    if (context != null && !TextUtils.isEmpty(task.n)) {
                        Resources resources = context.getResources();
                        // a view tagged with this task's tag is skipped
                        String tag = (String) view.getTag(resources.getIdentifier(vy0.j.f.a(a0_2.O), "id", context.getPackageName()));
                        if (tag != null && tag.equals(task.n)) {
                            return;
                        }
                    }
                    // task.a fills the content from the view, and content.d() runs before the
                    // result is examined.
                    final l0.n_2 result = task.a(view, content);
                    content.d();
                    // Nothing is queued when both result counts are zero. Next, a zero b also
                    // needs a non-zero content.k to go on. For example, a=3, b=0, k=5 reaches the
                    // duplicate check, while a=0, b=2 is queued directly.
                    if (result.a != 0 || result.b != 0) {
                        int secondValue = result.b;
                        if (secondValue != 0 || content.k != 0) {
                            if (secondValue == 0) {
                                jf queue = task.e_4;
                                // The duplicate check runs under the queue's a lock. Content that
                                // is already present is not added again.
                                synchronized (queue.a) {
                                    if (queue.c.contains(content)) {
                                        return;
                                    }
                                }
                            }
                            task.e_4.b(content);
                        }
                    }
                }
                catch (Exception ex3) {
                    e.e_2.q("Exception in fetchContentOnUIThread", ex3);
                    l0_2 settings = e2.m_2.B.g;
                    b0_2.d(settings.e_4, settings.f).c(ex3, "ContentFetchTask.fetchContent");
                }
                return;
            }
         default: {
            // Reached for type 28, and for any code without its own case. A cancelled source
            // passes cancellation on to the target Future. Otherwise nothing happens.
            p0_2 source = (p0_2) this.argument;
            if (source.isCancelled()) {
                ((Future) this.target).cancel(true);
            }
            return;
         }
        }
    }

    /**
     * Type 22: the widget owner goes in target and the format in argument, matching the casts in
     * run.
     */
    public ErrorNotifier(final androidx.appcompat.widget.z_2 owner, final pp0 format) {
        super();
        this.type = 22;
        this.target = owner;
        this.argument = format;
    }

    /**
     * Type 28 has no dedicated case and is handled by the default branch of run.
     */
    public ErrorNotifier(final p0_2 source, final Future future) {
        super();
        this.type = 28;
        this.argument = source;
        this.target = (Object)future;
    }

    /**
     * Only type 21 gets a custom form: the class's simple name followed by the callback in braces.
     * All other codes use Object's form.
     */
    @Override
    public String toString() {
        switch (this.type) {
         default: {
            return super.toString();
         }
         case 21: {
            String simpleName = ErrorNotifier.class.getSimpleName();
            w6 holder = new w6(null);
            holder.a = (b8) this.target;
            StringBuilder builder = new StringBuilder(32);
            builder.append(simpleName);
            builder.append('{');
            String separator = "";
            // Walks the w6 chain, putting ", " before every value except the first.
            while (holder != null) {
                Object value = holder.a;
                builder.append(separator);
                // An array is wrapped in a one-element array for deepToString, then the outer
                // brackets are cut off. For example, int[]{1, 2} becomes "[[1, 2]]" and then "[1,
                // 2]".
                if (value != null && value.getClass().isArray()) {
                    String text = Arrays.deepToString(new Object[]{value});
                    builder.append(text, 1, text.length() - 1);
                } else {
                    builder.append(value);
                }
                holder = holder.b;
                separator = ", ";
            }
            return builder.append('}').toString();
         }
        }
    }

    /**
     * Type 6: the handler goes in argument and the string in target. The string is passed to the
     * handler's g in run.
     */
    public ErrorNotifier(final mg handler, final String value) {
        super();
        this.type = 6;
        this.argument = handler;
        this.target = value;
    }

    /**
     * Type 26: stores the owner and the Surface, but run reads only the owner's listener.
     */
    public ErrorNotifier(final ug owner, final Surface surface) {
        super();
        this.type = 26;
        this.target = owner;
        this.argument = surface;
    }

    public ErrorNotifier(final ug owner, final vq0 value) {
        super();
        this.type = 25;
        this.target = owner;
        this.argument = value;
    }

    public ErrorNotifier(final th adapter, final String message) {
        super();
        this.type = 8;
        this.argument = adapter;
        this.target = message;
    }

    public ErrorNotifier(final xj handler, final String url) {
        super();
        this.type = 9;
        this.argument = handler;
        this.target = url;
    }

    public ErrorNotifier(final tl source, final wx0 value) {
        super();
        this.type = 17;
        this.argument = source;
        this.target = value;
    }

    /**
     * The marker only selects this overload, giving type 18. It is not stored.
     */
    public ErrorNotifier(final tl source, final wx0 value, final l4.e_2 marker) {
        super();
        this.type = 18;
        this.argument = source;
        this.target = value;
    }

    /**
     * The marker only selects this overload, giving type 19. It is not stored.
     */
    public ErrorNotifier(final tl source, final wx0 value, final l4.f_2 marker) {
        super();
        this.type = 19;
        this.argument = source;
        this.target = value;
    }

    public ErrorNotifier(final zm handler, final JSONObject json) {
        super();
        this.type = 11;
        this.argument = handler;
        this.target = json;
    }

    /**
     * Type 12: the event is passed to the emitter's D inside a catch-all in run.
     */
    public ErrorNotifier(final ws emitter, final Object event) {
        super();
        this.type = 12;
        this.argument = emitter;
        this.target = event;
    }

    public ErrorNotifier(final fv handler, final fw value) {
        super();
        this.type = 13;
        this.argument = handler;
        this.target = value;
    }

    public ErrorNotifier(final tv tracker, final ViewGroup container) {
        super();
        this.type = 14;
        this.argument = tracker;
        this.target = container;
    }

    public ErrorNotifier(final hz source, final p6 callback) {
        super();
        this.type = 15;
        this.argument = source;
        this.target = callback;
    }

    public ErrorNotifier(final hz source, final p0_2 future) {
        super();
        this.type = 16;
        this.argument = source;
        this.target = future;
    }

    public ErrorNotifier(final f40 source, final cc0 value) {
        super();
        this.type = 20;
        this.argument = source;
        this.target = value;
    }

    /**
     * Type 24: this constructor puts the queue owner in target and the item in argument, the
     * reverse of most constructors here.
     */
    public ErrorNotifier(final ps0 queueOwner, final c3.o_2 item) {
        super();
        this.type = 24;
        this.target = queueOwner;
        this.argument = item;
    }

    public ErrorNotifier(final et0 loader, final IOException exception) {
        super();
        this.type = 23;
        this.target = loader;
        this.argument = exception;
    }

    public ErrorNotifier(final zzaqt overlay, final AdOverlayInfoParcel parcel) {
        super();
        this.type = 5;
        this.target = overlay;
        this.argument = parcel;
    }

    public ErrorNotifier(final g0_2 reporter, final Bitmap bitmap) {
        super();
        this.type = 7;
        this.argument = reporter;
        this.target = bitmap;
    }

    public ErrorNotifier(final h1_2 source, final Runnable runnable) {
        super();
        this.type = 10;
        this.argument = source;
        this.target = runnable;
    }

    public ErrorNotifier(final lf task, final View view) {
        super();
        this.type = 27;
        this.target = task;
        this.argument = view;
    }

    public ErrorNotifier(final f1.y_2 holder, final x1.a_2 value) {
        super();
        this.type = 4;
        this.target = holder;
        this.argument = value;
    }

    /**
     * Type 21: the Future goes in argument and the callback in target. toString also reads the
     * callback from target.
     */
    public ErrorNotifier(final Future future, final b8 callback) {
        super();
        this.type = 21;
        this.argument = future;
        this.target = callback;
    }

    /**
     * Type 2: the runnable in target may be null, and run then only cancels the Future.
     */
    public ErrorNotifier(final Future future, final Runnable runnable) {
        super();
        this.type = 2;
        this.argument = future;
        this.target = runnable;
    }

    public ErrorNotifier(final k_2 owner, final Exception exception) {
        super();
        this.type = 1;
        this.target = owner;
        this.argument = exception;
    }

    /**
     * Type 0: the owner's a serves as the lock and its c as the callback that receives the result.
     */
    public ErrorNotifier(final q_2 owner, final g_2 result) {
        super();
        this.type = 0;
        this.target = owner;
        this.argument = result;
    }
}
