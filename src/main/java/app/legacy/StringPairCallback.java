/*
 * Deprecated callback that is handed two strings, an event and a value.
 */
package app.legacy;

@Deprecated
public interface StringPairCallback {
	void accept(String event, String value);
}
