package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Applies the app's chosen language. */
public class LocaleUtil {

    /** Makes language the default locale and returns a context whose resources use it. */
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // This also changes the process default, which String.format with Locale.getDefault() then
        // uses.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
