/*
 * Init state, entered from search. Abort returns the indicator to IdleState and show advances it
 * to ShownState. Init and search are invalid and, on hardware other than the two checked values,
 * leave the state unchanged.
 */
package app.state;

import android.os.Build;

/**
 * State of the Init.
 * Invalid transitions only throw on the emulator.
 */
public final class InitState implements State {
  /**
   * State (Singleton Pattern).
   */
  public static final InitState INSTANCE = new InitState();


  @Override
  public void abort(final LoadingIndicator indicator) {
    // Both status views call abort first in showStatus, so an unfinished load returns here to
    // Idle.
    indicator.state = IdleState.INSTANCE;
  }

  @Override
  public void show(final LoadingIndicator indicator) {
    indicator.state = ShownState.INSTANCE;
  }

  @Override
  public void init(final LoadingIndicator indicator) {
    if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
      throw new RuntimeException(InitState.class.getName() + ".init() should not be possible");
    }
  }

  @Override
  public void search(final LoadingIndicator indicator) {
    if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
      throw new RuntimeException(InitState.class.getName() + ".search() should not be possible");
    }
  }
}
