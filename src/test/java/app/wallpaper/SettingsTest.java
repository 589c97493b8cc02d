/*
 * Tests that host SettingsFragment in a themed AppCompatActivity and check two flows. First, list
 * preferences summarise the chosen entry and store the chosen value in the default shared
 * preferences. Second, the default-wallpaper preference launches an image pick, then a crop
 * request whose options are read back after a parcel round trip, then the real crop activity,
 * which must save a PNG shaped like the screen. The @Before method builds a fresh activity and
 * fragment for every test.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import app.imagecrop.CropOptions;
import app.imagecrop.CropScreenTest;
import app.util.DisplayUtils;

import com.qualano.goodnightspotify.R;
import com.samanmiran.imagecropper.CropImageActivity;
import com.samanmiran.imagecropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    AppCompatActivity activity;
    SettingsFragment fragment;

    @Before
    public void host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() runs onCreate, so the activity and the preference screen
        // inflate with the app theme.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        fragment = new SettingsFragment();
        // commitNow attaches the fragment synchronously, so findPreference works as soon as the
        // test body starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void listsShowTheChosenEntryAndStoreTheValue() {
        assertEquals("Large (4/5 of the width)", ((ListPreference) fragment.findPreference("scale")).getSummary());
        assertEquals("None", ((ListPreference) fragment.findPreference("stroke")).getSummary());
        ListPreference blur = fragment.findPreference("blur");
        assertEquals("Medium", blur.getSummary());
        // as the list's dialog applies a choice
        if (blur.callChangeListener("5")) {
            // setValue runs only if no change listener vetoed the choice, and it both persists the
            // value and drives the summary checked next.
            blur.setValue("5");
        }
        assertEquals("Very strong", blur.getSummary());
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(activity).getString("blur", null));
        // the wallpaper divides by the radius and blurs with five times it, at most 25
        for (CharSequence value : blur.getEntryValues()) {
            assertTrue(Integer.parseInt(value.toString()) >= 1 && Integer.parseInt(value.toString()) <= 5);
        }
    }

    @Test
    public void pickedImageIsCroppedToTheScreenShapeAndSaved() throws Exception {
        fragment.findPreference("default_wallpaper").performClick();
        // Robolectric records the pick intent instead of opening a gallery, so the test reads it
        // back here.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri image = CropScreenTest.image("picked.png", Bitmap.CompressFormat.PNG);
        // Calling onActivityResult directly with the picked URI plays the gallery's answer, and
        // the fragment must react by starting the cropper.
        fragment.onActivityResult(2810, Activity.RESULT_OK, new Intent().setData(image));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // across processes the intent travels as a parcel
        Parcel parcel = Parcel.obtain();
        crop.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        Bundle bundle = intent.getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        // A bundle read back from a parcel needs the class loader of CropOptions before
        // getParcelable can rebuild that type.
        bundle.setClassLoader(CropOptions.class.getClassLoader());
        CropOptions options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        int[] screen = DisplayUtils.screenSize(activity);
        // Aspect ratio X and Y are the raw screen width and height, so the crop window has the
        // screen's shape.
        assertEquals(screen[0], options.aspectRatioX);
        assertEquals(screen[1], options.aspectRatioY);
        assertEquals(CropImageView.Guidelines.ON, options.guidelines);
        File wallpaper = new File(activity.getDir("bitmaps", 0), "wallpaper.png");
        // The crop output is the wallpaper.png file in the app-private bitmaps directory that
        // getDir resolves.
        assertEquals(wallpaper.getPath(), options.outputUri.getPath());

        // The cropper gets the intent rebuilt from the parcel, so it reads its options as a
        // separate process would.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Loading the image is asynchronous, and the cropper must not be dragged or saved until
        // loadTask is cleared.
        CropScreenTest.await(() -> cropper.cropView.loadTask == null);
        Menu menu = new MenuBuilder(cropper);
        cropper.onCreateOptionsMenu(menu);
        assertEquals("Save", menu.findItem(R.id.crop_save).getTitle().toString());
        assertTrue(menu.findItem(R.id.crop_rotate).isVisible());
        // A drag far beyond the view pushes the crop window against the left edge of the image.
        CropScreenTest.drag(cropper, -1000, 0);
        shadowOf(cropper).clickMenuItem(R.id.crop_save);
        CropScreenTest.await(cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap saved = CropScreenTest.saved(cropper);
        // The saved image keeps the screen ratio within 0.01, whatever pixel size the crop
        // produced.
        assertEquals((float) screen[0] / screen[1], (float) saved.getWidth() / saved.getHeight(), 0.01f);
        // the window was dragged to the left half: red over green
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, 25));
        assertEquals(Color.GREEN, saved.getPixel(saved.getWidth() / 2, 75));
    }
}
