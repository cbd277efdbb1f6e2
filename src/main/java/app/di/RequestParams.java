/*
 * Holds a request's key, its application context and string parameters kept in key order by a
 * TreeMap, plus settable version and name fields.
 */
package app.di;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public final class RequestParams {

    public final Map<String, String> params;
    public final String key;
    public final Context context;
    public String version;
    public String name;

    public RequestParams(Context ctx, String conKey) {
        context = ctx.getApplicationContext();
        key = conKey;
        params = new TreeMap<>();
    }


}
