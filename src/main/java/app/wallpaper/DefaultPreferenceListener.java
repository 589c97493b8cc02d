package app.wallpaper;

import androidx.preference.Preference;

public final class DefaultPreferenceListener implements Preference.d_2 {
    /**
     * Declares no members, so one shared instance is enough.
     */
    public static final DefaultPreferenceListener instance = new DefaultPreferenceListener();
}
