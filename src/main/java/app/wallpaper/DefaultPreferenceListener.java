package app.wallpaper;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

public final class DefaultPreferenceListener implements Preference.OnPreferenceChangeListener {
    /**
     * Holds no state, so one shared instance is enough.
     */
    public static final DefaultPreferenceListener instance = new DefaultPreferenceListener();

    /**
     * Shows the entry of the new value as the list's summary and accepts the change.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference list = (ListPreference) preference;
        int index = list.findIndexOfValue(String.valueOf(newValue));
        list.setSummary(index >= 0 ? list.getEntries()[index] : null);
        return true;
    }
}
