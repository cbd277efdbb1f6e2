/*
 * Runnable that, when run, passes its stored context, tag, view and activity to j7.z.g. An
 * exception from that call is caught and passed to j7.B.a along with the values 2021 and -1L, so
 * run() itself does not throw it.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class LaunchTask implements Runnable {
    public final Context context;
    public final String tag;
    public final View view;
    public final Activity activity;

    public LaunchTask(Context context, String tag, View view, Activity activity) {
        this.context = context;
        this.tag = tag;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            com.google.android.gms.internal.ads.j7.z.g(context, tag, view, activity);
        } catch (Exception ex) {
            com.google.android.gms.internal.ads.j7.B.a(2021, -1L, ex);
        }
    }
}
