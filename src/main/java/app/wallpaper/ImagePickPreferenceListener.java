/*
 * Opens the system picker for any image type when the preference is clicked. It launches the
 * picker from the settings fragment with request code 2810, which returns with the result, and
 * returns true to mark the click as handled.
 */
package app.wallpaper;

import android.content.Intent;

import androidx.preference.Preference;

public final class ImagePickPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public ImagePickPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, 2810, null);
        return true;
    }
}
