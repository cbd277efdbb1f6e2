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
  void abort2(final LoadingIndicator indicator);


  /**
   * State handler.
   *
   * @param indicator LoadingIndicator
   */
  void show2(final LoadingIndicator indicator);

  /**
   * State handler.
   *
   * @param indicator LoadingIndicator
   */
  void init2(final LoadingIndicator indicator);

  /**
   * State handler.
   *
   * @param indicator LoadingIndicator
   */
  void search2(final LoadingIndicator indicator);
}
