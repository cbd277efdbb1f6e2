/*
 * Wraps an executor in a RejectionPropagatingExecutor bound to the callback, except when it is
 * y7.INSTANCE, which is returned unchanged.
 */
package app.ui.attrs;

import ads.RejectionPropagatingExecutor;

import com.google.android.gms.internal.ads.n7;
import com.google.android.gms.internal.ads.y7;

import java.util.concurrent.Executor;

public class ExecutorUtils {
    public static Executor wrapExecutor(Executor executor, n7<?> callback) {
        // Used only to throw NullPointerException on a null executor.
        executor.getClass();
        return executor == y7.INSTANCE ? executor : new RejectionPropagatingExecutor(executor, callback);
    }
}
