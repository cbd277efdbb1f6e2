package app.state;

/**
 * Automata state.
 */
public interface State {
  /**
   * State handler.
   *
   * @param indicator LoadingIndicator
   */
  void abort(final LoadingIndicator indicator);


  /**
   * State handler.
   *
   * @param indicator LoadingIndicator
   */
  void show(final LoadingIndicator indicator);

  /**
   * State handler.
   *
   * @param indicator LoadingIndicator
   */
  void init(final LoadingIndicator indicator);

  /**
   * State handler.
   *
   * @param indicator LoadingIndicator
   */
  void search(final LoadingIndicator indicator);
}
