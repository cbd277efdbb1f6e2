/*
 * TimeoutException that carries only its message and records an empty stack trace, so creating one
 * captures no stack frames.
 */
package ads;

import java.util.concurrent.TimeoutException;

import app.ui.attrs.AdHelper;

public final class TaskTimeoutException extends TimeoutException {
    public TaskTimeoutException(String message, AdHelper adHelper) {
        super(message);
    }

    @Override
    public final synchronized Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
