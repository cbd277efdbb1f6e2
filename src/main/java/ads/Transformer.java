/*
 * Converts an input to an output, possibly throwing LoadException, ResponseException or
 * JSONException.
 */
package ads;

import org.json.JSONException;

public interface Transformer<I, O> {
    O transform(I i) throws LoadException, ResponseException, JSONException;
}
