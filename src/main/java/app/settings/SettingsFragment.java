package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalsalix.fuelfinder.R;

import java.util.Locale;

import text.MessageFormatter;
import locale.LocaleUtil;
import prefs.PreferenceInflater;

public class SettingsFragment extends androidx.preference.b_2 {

    public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    @Override
    public void L0(Bundle savedInstanceState, String rootKey) {
        // X is set only once the superclass onCreate has run; calling this earlier throws.
        androidx.preference.e_2 manager = this.X;
        if (manager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context context = u();
        Preference preference;
        // Inflation and the apply of pending edits run while this flag is true. It is reset to
        // false only after the editor has been applied.
        manager.e = true;
        PreferenceInflater inflater = new PreferenceInflater(context, manager);
        XmlResourceParser xml = context.getResources().getXml(R.xml.preferences);
        try {
            preference = inflater.inflate(xml, null);
        } finally {
            // The parser is closed even if inflation throws.
            xml.close();
        }
        // Assumes the root of R.xml.preferences is a PreferenceScreen; any other root throws
        // ClassCastException.
        PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
        Preference root = preferenceScreen;
        root.w(manager);
        SharedPreferences.Editor editor = manager.d;
        if (editor != null) {
            editor.apply();
        }
        manager.e = false;
        // With a rootKey, only that nested screen is shown. The key must name a PreferenceScreen,
        // otherwise this throws.
        if (rootKey != null) {
            root = preferenceScreen.L(rootKey);
            if (!(root instanceof PreferenceScreen)) {
                throw new IllegalArgumentException(MessageFormatter.concat("Preference object with key ", rootKey, " is not a PreferenceScreen"));
            }
        }
        PreferenceScreen preferenceScreen2 = (PreferenceScreen) root;
        boolean changed = false;
        androidx.preference.e_2 preferenceManager = this.X;
        PreferenceGroup current = preferenceManager.g;
        // Swap in the new screen, detaching the previous one.
        if (preferenceScreen2 != current) {
            if (current != null) {
                current.z();
            }
            preferenceManager.g = preferenceScreen2;
            changed = true;
        }
        if (changed && preferenceScreen2 != null) {
            this.Z = true;
            // Post message 1 unless one is already queued.
            if (this.a0) {
                if (!this.c0.hasMessages(1)) {
                    this.c0.obtainMessage(1).sendToTarget();
                }
            }
        }

        // The listener is created only here. i0 registers it, so this method must run before i0
        // for a real listener to be added.
        this.preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                Log.i(LocaleUtil.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getClassName()
                        + "." + Thread.currentThread().getStackTrace()[2].getMethodName()
                        + " - " + key);

                Activity activity = SettingsFragment.this.r();
                // The fragment may no longer be attached to an activity when a change arrives; the
                // change is then ignored.
                if (activity == null) return;

                // Defaulting to the current language means a missing preference counts as no
                // change.
                String currentLanguage = Locale.getDefault().getLanguage();
                String language = sharedPreferences.getString(
                        SettingsFragment.this.L(R.string.pref_language_key), currentLanguage);

                // The listener fires for every key, but only a language differing from the current
                // default leads to any work.
                if (language!=null && !currentLanguage.equals(language)) {

                    LocaleUtil.setLocale(SettingsFragment.this.u(), language);

                    BottomNavigationView bottomNav = activity.findViewById(R.id.nav_view);
                    // Selects the stations item in bottom navigation before the activity restarts.
                    bottomNav.setSelectedItemId(R.id.navigation_stations);

                    // Recreating the activity rebuilds its views under the locale set above.
                    activity.recreate();
                }
            }
        };
    }

    @Override
    public void g0() {
        this.F = true;
        // Paired with i0: the listener is removed here and added there, so it only responds
        // between those two calls.
        this.X.g.o().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void i0() {
        this.F = true;
        this.X.g.o().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

}
