/*
 * Idle state of the loading indicator's state machine, shared as a single instance. Only search is
 * a valid move and leads to InitState. Abort, show and init are invalid; unless Build.HARDWARE
 * matches one of the two checked values, they return and the indicator stays Idle.
 */
package app.state;

import android.os.Build;

/**
 * State of the Idle.
 * Invalid transitions only throw on the emulator.
 */
public final class IdleState implements State {
    /**
     * State (Singleton Pattern).
     */
    public static final IdleState INSTANCE = new IdleState();


    @Override
    public void abort(final LoadingIndicator indicator) {
        if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            throw new RuntimeException(IdleState.class.getName() + ".abort() should not be possible");
        }
    }

    @Override
    public void show(final LoadingIndicator indicator) {
        if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            throw new RuntimeException(IdleState.class.getName() + ".show() should not be possible");
        }
    }

    @Override
    public void init(final LoadingIndicator indicator) {
        if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            throw new RuntimeException(IdleState.class.getName() + ".init() should not be possible");
        }
    }

    @Override
    public void search(final LoadingIndicator indicator) {
        // This is the only way out of Idle; it writes the indicator's state field directly.
        indicator.state = InitState.INSTANCE;
    }
}
