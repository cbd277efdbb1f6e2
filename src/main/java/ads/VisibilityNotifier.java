/*
 * Runnable that delivers a stored visibility value, and which constructor was used sets mode and
 * the target's type. For both window hosts it passes the value to the host's current listener,
 * cast to r0_2, when one is set. The value is captured when the task is built.
 */
package ads;

public final class VisibilityNotifier implements Runnable {
    public final Object target;
    public final int visibility;
    public final int mode;

    public VisibilityNotifier(WindowHost windowHost, int visibility) {
        mode = 0;
        this.target = windowHost;
        this.visibility = visibility;
    }

    public VisibilityNotifier(WindowHostAlt windowHostAlt, int visibility) {
        this.mode = 1;
        this.target = windowHostAlt;
        this.visibility = visibility;
    }

    public VisibilityNotifier(androidx.appcompat.widget.z_2 widget, int visibility) {
        this.mode = 2;
        this.target = widget;
        this.visibility = visibility;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                WindowHost windowHost = (WindowHost) target;
                int visibility = this.visibility;
                // The listener is read when run() executes, not when the task is built, so
                // whichever listener is set at that moment gets the call.
                com.google.android.gms.internal.ads.q0_2 listener = windowHost.listener;
                // With no listener set, this mode does nothing.
                if (listener != null) {
                    ((com.google.android.gms.internal.ads.r0_2) listener).onWindowVisibilityChanged(visibility);
                }
                break;
            case 1:
                WindowHostAlt windowHostAlt = (WindowHostAlt) target;
                int visibilityAlt = this.visibility;
                com.google.android.gms.internal.ads.q0_2 listenerAlt = windowHostAlt.listener;
                if (listenerAlt != null) {
                    ((com.google.android.gms.internal.ads.r0_2) listenerAlt).onWindowVisibilityChanged(visibilityAlt);
                }
                break;
            case 2:
                androidx.appcompat.widget.z_2 widget = (androidx.appcompat.widget.z_2) target;
                ((WidgetListener) widget.d).getClass();
                break;
        }
    }
}
