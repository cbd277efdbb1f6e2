package base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.jalsalix.fuelfinder.R;

import locale.LocaleUtil;

/** Base of the app's activities: each one starts in the language chosen in the settings. */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The locale must be applied here, before any resource is read, so that the whole activity
        // uses it.
        String language = PreferenceManager.getDefaultSharedPreferences(base)
                .getString(base.getString(R.string.pref_language_key), null);
        // With no stored language, the system context is used unchanged.
        super.attachBaseContext(language == null ? base : LocaleUtil.setLocale(base, language));
    }
}
