/*
 * Shows the wallpaper settings screen and launches image cropping for a picked default wallpaper.
 * onCreate stores the screen size in static fields and loads the preference XML. onViewCreated
 * attaches summaryProvider to three list preferences, seeds each summary with its current entry
 * and routes clicks on the default wallpaper preference to ImagePickPreferenceListener. When a
 * picked image comes back, onActivityResult builds crop options locked to the screen aspect ratio
 * and starts CropImageActivity from the host activity. The crop therefore relies on onCreate
 * having filled screenWidth and screenHeight first.
 */
package app.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.imagecrop.CropOptions;
import app.util.DisplayUtils;

import com.qualano.goodnightspotify.R;
import com.samanmiran.imagecropper.CropImageActivity;
import com.samanmiran.imagecropper.CropImageView;

import java.io.File;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Static, so every instance shares the size from the latest onCreate; both stay 0 if no
     * activity was ever available there.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * One shared listener instance serves all three list preferences.
     */
    public Preference.OnPreferenceChangeListener summaryProvider = DefaultPreferenceListener.instance;

    /**
     * Preferences are added in onCreate instead, so this callback does nothing.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2810 with RESULT_OK and a non-null image URI goes on; every other
        // result is ignored.
        if (requestCode == 2810) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = data.getData();
                if(imageUri != null) {
                    Log.v("MainActivity", "imageUri: " + imageUri.toString());
                    // Each crop overwrites the same wallpaper.png.
                    File dir = new ContextWrapper(getContext()).getDir("bitmaps", Context.MODE_PRIVATE);
                    // The output file sits in the app-private bitmaps directory.
                    Uri outputUri = Uri.fromFile(new File(dir, "wallpaper.png"));
                    Context context = getActivity();
                    if (context != null) {
                        CropOptions options = new CropOptions();
                        options.guidelines = CropImageView.Guidelines.ON;
                        options.allowRotation = true;
                        // The aspect ratio equals the screen size, so a 1080 by 2340 screen fixes
                        // the crop to that proportion and the result fits the screen.
                        options.aspectRatioX = screenWidth;
                        options.aspectRatioY = screenHeight;
                        options.fixAspectRatio = true;
                        options.menuIconColor = context.getColor(R.color.colorAccent);
                        options.outputFormat = Bitmap.CompressFormat.PNG;
                        options.outputUri = outputUri;
                        options.outputQuality = 100;
                        options.cropButtonTitle = getString(R.string.save);
                        FragmentActivity activity = getActivity();
                        // validate runs after every option is set and before the options are
                        // packed into the intent.
                        options.validate();
                        Intent cropIntent = new Intent();
                        cropIntent.setClass(activity, CropImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
                        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
                        // Source and options travel inside one nested bundle under a single extra
                        // key.
                        cropIntent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                        // Started from the host activity rather than the fragment, so the crop
                        // result with request code 203 is delivered to the activity.
                        activity.startActivityForResult(cropIntent, 203);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if(activity != null) {
            int[] size = DisplayUtils.screenSize(activity);
            screenWidth = size[0];
            screenHeight = size[1];
        } else {
            Log.w("MainActivity", "Context is null");
        }
        // Runs even when the activity was null, which leaves the screen-size fields as they were.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListPreference scale = findPreference("scale");
        if(scale != null) {
            scale.setOnPreferenceChangeListener(summaryProvider);
            // The summary starts as the selected entry; summaryProvider then handles changes.
            scale.setSummary(scale.getEntry());
        }
        ListPreference blur = findPreference("blur");
        if(blur != null) {
            blur.setOnPreferenceChangeListener(summaryProvider);
            blur.setSummary(blur.getEntry());
        }
        ListPreference stroke = findPreference("stroke");
        if(stroke != null) {
            stroke.setOnPreferenceChangeListener(summaryProvider);
            stroke.setSummary(stroke.getEntry());
        }
        Preference image = findPreference("default_wallpaper");
        if(image != null) {
            image.setOnPreferenceClickListener(new ImagePickPreferenceListener(this));
        }
    }
}
