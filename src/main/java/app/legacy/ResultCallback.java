/*
 * Deprecated single-method callback that is handed one ConfigData value.
 */
package app.legacy;

import config.ConfigData;

@Deprecated
public interface ResultCallback {
	void accept(ConfigData value);
}
