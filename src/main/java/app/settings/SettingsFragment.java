/*
 * Shows the preference screen from XML and, while the fragment is resumed, watches shared
 * preferences for changes. On any change it logs the key and compares the stored language with the
 * default locale's language; when they differ it applies the stored one through LocaleUtil,
 * selects the stations tab and recreates the host activity.
 */
package app.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalsalix.fuelfinder.R;

import java.util.Locale;

import locale.LocaleUtil;

public class SettingsFragment extends PreferenceFragmentCompat {

    public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // The listener is created only here. onResume registers it, so this method must run before onResume
        // for a real listener to be added.
        this.preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                // The tag is LocaleUtil's simple name, and the message names a frame taken from
                // the current stack followed by the changed key.
                Log.i(LocaleUtil.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getClassName()
                        + "." + Thread.currentThread().getStackTrace()[2].getMethodName()
                        + " - " + key);

                Activity activity = SettingsFragment.this.getActivity();
                // A detached fragment has no activity, so nothing is applied then.
                if (activity == null) return;

                String currentLanguage = Locale.getDefault().getLanguage();
                // Falling back to the current language means a missing preference counts as no
                // change.
                String language = sharedPreferences.getString(
                        SettingsFragment.this.getString(R.string.pref_language_key), currentLanguage);

                // Runs for any changed key, not only the language one. Example: default "en" with
                // stored "fr" applies "fr", while stored "en" does nothing.
                if (language!=null && !currentLanguage.equals(language)) {

                    LocaleUtil.setLocale(SettingsFragment.this.requireContext(), language);

                    BottomNavigationView bottomNav = activity.findViewById(R.id.nav_view);
                    bottomNav.setSelectedItemId(R.id.navigation_stations);

                    activity.recreate();
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume: the listener is removed here and added there, so it only responds
        // between those two calls.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

}
