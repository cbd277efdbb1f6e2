/*
 * Shown state, reached through InitState.show. Search is the only valid move and restarts at
 * InitState. Abort, show and init throw on the two checked hardware values and are ignored
 * elsewhere, leaving the state Shown.
 */
package app.state;

import android.os.Build;

/**
 * State of the Shown.
 * Invalid transitions only throw on the emulator.
 */
public final class ShownState implements State {
  /**
   * State (Singleton Pattern).
   */
  public static final ShownState INSTANCE = new ShownState();


  @Override
  public void abort(final LoadingIndicator indicator) {
    // A showStatus call after results are shown reaches this abort first, so on the checked
    // hardware it throws before the status text is set.
    if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
      throw new RuntimeException(ShownState.class.getName() + ".abort() should not be possible");
    }
  }

  @Override
  public void show(final LoadingIndicator indicator) {
    if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
      throw new RuntimeException(ShownState.class.getName() + ".show() should not be possible");
    }
  }

  @Override
  public void init(final LoadingIndicator indicator) {
    if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
      throw new RuntimeException(ShownState.class.getName() + ".init() should not be possible");
    }
  }

  @Override
  public void search(final LoadingIndicator indicator) {
    // Lets a new search start from shown results without passing through Idle.
    indicator.state = InitState.INSTANCE;
  }
}
