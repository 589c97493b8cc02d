/*
 * Drives CropImageActivity under Robolectric with native graphics, so images are really encoded,
 * decoded and drawn, and checks the saved crop pixel by pixel. Helpers write a four-colour image
 * to the cache directory, open the screen with fixed-ratio options, wait for background work by
 * idling the main looper, and feed in touch events. The tests cover rotating and dragging before
 * saving, an unreadable source, EXIF orientation, power-of-two sampling in ImageUtils and
 * CropOptions.validate.
 */
package app.imagecrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.exifinterface.media.ExifInterface;

import com.qualano.goodnightspotify.R;
import com.samanmiran.imagecropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropScreenTest {

    /** A 200 by 100 image: red, blue over green, yellow. */
    public static Uri image(String name, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        int[] quadrants = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                // The quadrant index is y/50*2 + x/100: (150,75) gives 1*2+1 = 3, yellow, and
                // (150,25) gives 0+1 = 1, blue.
                bitmap.setPixel(x, y, quadrants[y / 50 * 2 + x / 100]);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value, while JPEG stays lossy even at 100, so exact colours
            // are checked only on the PNG.
            bitmap.compress(format, 100, out);
        }
        return Uri.fromFile(file);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about 5 s, idling the main looper each round
        // so that callbacks posted from background tasks run. The final assert fails on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static Bitmap saved(CropImageActivity activity) throws Exception {
        // The error extra, as a string, is the assertion message, so a failed crop shows its
        // exception rather than only a wrong uri.
        assertEquals(String.valueOf(shadowOf(activity).getResultIntent().getSerializableExtra("CROP_IMAGE_EXTRA_ERROR")), activity.options.outputUri, shadowOf(activity).getResultIntent().getData());
        try (FileInputStream in = new FileInputStream(activity.options.outputUri.getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Drags the crop window by dx, dy view pixels. */
    public static void drag(CropImageActivity activity, float dx, float dy) {
        // DOWN sets the view's last position, and the MOVE then shifts the window by the
        // difference. Times and meta state are 0 because the view reads only positions.
        activity.cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 150, 0));
        activity.cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150 + dx, 150 + dy, 0));
    }

    /** The crop screen on source, loaded, with the options SettingsFragment gives on a 320 by 470 screen. */
    static CropImageActivity open(Uri source) throws InterruptedException {
        CropOptions options = new CropOptions();
        options.fixAspectRatio = true;
        // With this 320:470 ratio, the unturned 200x100 image gets a 68.1x100 window and the
        // quarter-turned one gets 146.9x100.
        options.aspectRatioX = 320;
        options.aspectRatioY = 470;
        options.allowRotation = true;
        options.outputUri = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.png"));
        Bundle bundle = new Bundle();
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", source);
        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
        // setup() runs the activity through create, start, resume and visible, so loading has
        // started and the menu exists.
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Loading counts as over once the view has dropped its loadTask.
        await(() -> activity.cropView.loadTask == null);
        return activity;
    }

    @Test
    public void rotatedCropComesOutAsShown() throws Exception {
        CropImageActivity activity = open(image("in.png", Bitmap.CompressFormat.PNG));
        // The rotate click adds 90; the shown ratio flips, so the window resets to 146.9x100 in
        // the middle of the image.
        shadowOf(activity).clickMenuItem(R.id.crop_rotate);
        assertEquals(90, activity.cropView.getRotatedDegrees());
        // Dragging far up becomes a large move to the left in bitmap pixels, clamped at the left
        // edge, so the window covers red over green and part of the right quadrants.
        drag(activity, 0, -1000);
        shadowOf(activity).clickMenuItem(R.id.crop_save);
        // The crop runs in the background; isFinishing turns true once handleResult has closed the
        // screen.
        await(activity::isFinishing);

        Bitmap saved = saved(activity);
        // The width of 100 is the image's height, and 147 is 100 * 470/320 = 146.9 rounded.
        assertEquals(100, saved.getWidth());
        assertEquals(147, saved.getHeight());
        // turned clockwise: the left half is on top
        assertEquals(Color.GREEN, saved.getPixel(25, 50));
        assertEquals(Color.RED, saved.getPixel(75, 50));
        assertEquals(Color.YELLOW, saved.getPixel(25, 120));
        assertEquals(Color.BLUE, saved.getPixel(75, 120));
    }

    @Test
    public void unreadableImageEndsIn204() throws Exception {
        // The missing file fails during loading inside open, which waits only for loadTask to
        // clear, so the activity is already finishing here.
        CropImageActivity activity = open(Uri.fromFile(new File("/nonexistent/image.png")));
        assertTrue(activity.isFinishing());
        assertEquals(204, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getSerializableExtra("CROP_IMAGE_EXTRA_ERROR") instanceof Exception);
    }

    @Test
    public void exifOrientationTurnsTheImage() throws Exception {
        Uri jpeg = image("in.jpg", Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // The EXIF orientation is written into the file, and the loader applies it: the view
        // reports a 90 turn and full-size dimensions that are swapped to 100x200.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        CropImageActivity activity = open(jpeg);
        assertEquals(90, activity.cropView.getRotatedDegrees());
        assertEquals(100, activity.cropView.getWholeImageRect().width());
        assertEquals(200, activity.cropView.getWholeImageRect().height());
    }

    @Test
    public void decodingSamplesByPowersOfTwoKeepingTheRequestedSize() throws Exception {
        Uri png = image("in.png", Bitmap.CompressFormat.PNG);
        // Asking for 50x25 from 200x100 allows a sample size of 4, giving a 50-wide bitmap. A
        // width of 60 allows only 2, because 4 would give 50, which is under 60. A 0x0 request
        // keeps 1.
        ImageUtils.Sampled quarter = ImageUtils.decodeSampled(RuntimeEnvironment.getApplication(), png, 50, 25);
        assertEquals(4, quarter.sampleSize);
        assertEquals(50, quarter.bitmap.getWidth());
        assertEquals(2, ImageUtils.decodeSampled(RuntimeEnvironment.getApplication(), png, 60, 25).sampleSize);
        assertEquals(1, ImageUtils.decodeSampled(RuntimeEnvironment.getApplication(), png, 0, 0).sampleSize);
    }

    @Test
    public void validateRejectsWhatCannotCrop() {
        CropOptions options = new CropOptions();
        options.aspectRatioX = 0;
        // A zero ratio passes while the ratio is not fixed and fails once it is. After the ratio
        // is repaired, a quality above 100 fails too.
        options.validate();
        options.fixAspectRatio = true;
        assertThrows(IllegalArgumentException.class, options::validate);
        options.aspectRatioX = 1;
        options.outputQuality = 101;
        assertThrows(IllegalArgumentException.class, options::validate);
    }
}
