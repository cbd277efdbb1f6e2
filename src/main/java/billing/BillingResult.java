/*
 * Mutable pair of a response code and a debug message that together describe the outcome of one
 * billing call.
 */
package billing;

public final class BillingResult {
  public String debugMessage;

  public int responseCode;
}
