/*
 * Showing state. Init keeps the indicator in ShowingState and search sends it to InitState. Abort
 * and show are invalid and do nothing unless Build.HARDWARE matches one of the two checked values.
 */
package app.state;

import android.os.Build;

/**
 * State of the Showing.
 * Invalid transitions only throw on the emulator.
 */
public final class ShowingState implements State {
  /**
   * State (Singleton Pattern).
   */
  public static final ShowingState INSTANCE = new ShowingState();


  @Override
  public void abort(final LoadingIndicator indicator) {
    // Since abort is invalid here, a showStatus call while Showing throws on the checked hardware
    // before any view is touched.
    if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
      throw new RuntimeException(ShowingState.class.getName() + ".abort() should not be possible");
    }
  }

  @Override
  public void show(final LoadingIndicator indicator) {
    if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
      throw new RuntimeException(ShowingState.class.getName() + ".show() should not be possible");
    }
  }

  @Override
  public void init(final LoadingIndicator indicator) {
    // Re-setting the same instance makes repeated init calls harmless.
    indicator.state = ShowingState.INSTANCE;
  }

  @Override
  public void search(final LoadingIndicator indicator) {
    indicator.state = InitState.INSTANCE;
  }
}
