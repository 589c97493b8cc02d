/*
 * Builds a CropImageView from the options and source uri in the intent's bundle, starts
 * BitmapLoadTask at once and offers rotate and save in the menu. Save starts a single
 * ImageCropTask on the view's current crop points. The view's imageUri and cropTask act as the
 * gate: save does nothing until an image is loaded or while a crop is running. handleResult turns
 * a uri and an optional error into the activity result and closes the screen.
 */
package com.samanmiran.imagecropper;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.imagecrop.BitmapLoadTask;
import app.imagecrop.CropOptions;
import app.imagecrop.ImageCropTask;
import app.util.DisplayUtils;

import com.qualano.goodnightspotify.R;

/**
 * Crops the image in its intent's bundle (CROP_IMAGE_EXTRA_SOURCE) as its CropOptions ask
 * (CROP_IMAGE_EXTRA_OPTIONS). Save writes the crop to the options' outputUri and returns it as the
 * result's data with RESULT_OK; a failure returns 204 with the exception as CROP_IMAGE_EXTRA_ERROR.
 */
public class CropImageActivity extends AppCompatActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageListener {

    public CropOptions options;
    public CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBundleExtra returns null when the extra is missing, so a launch without the bundle
        // throws NullPointerException on the next line.
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        // The class loader must be set before reading the parcelables so that CropOptions can be
        // unparcelled.
        bundle.setClassLoader(CropOptions.class.getClassLoader());
        Uri source = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        cropView = new CropImageView(this);
        // Options and both listeners are in place before the view is shown and before loading
        // starts.
        cropView.options = options;
        cropView.loadListener = this;
        cropView.cropListener = this;
        setContentView(cropView);
        cropView.loadTask = new BitmapLoadTask(cropView, source);
        cropView.loadTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crop_menu, menu);
        MenuItem save = menu.findItem(R.id.crop_save);
        // A null title keeps the one from the menu resource.
        if (options.cropButtonTitle != null) {
            save.setTitle(options.cropButtonTitle);
        }
        Drawable icon = save.getIcon();
        if (icon != null) {
            // mutate() gives this item its own drawable state, so the tint does not spread to
            // other uses of the same icon resource.
            icon.mutate().setColorFilter(new PorterDuffColorFilter(options.menuIconColor, PorterDuff.Mode.SRC_ATOP));
            save.setIcon(icon);
        }
        menu.findItem(R.id.crop_rotate).setVisible(options.allowRotation);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.crop_rotate) {
            // Adds 90 to the total turn; setRotatedDegrees wraps it, so a fourth press takes 270 +
            // 90 = 360 back to 0.
            cropView.setRotatedDegrees(cropView.getRotatedDegrees() + 90);
            return true;
        } else if (item.getItemId() == R.id.crop_save) {
            // Only a loaded image is cropped. The crop is decoded from the source no smaller than
            // needed and saved no larger than the screen.
            if (cropView.imageUri != null && cropView.cropTask == null) {
                int[] size = DisplayUtils.screenSize(this);
                // Assigning cropTask before execute makes a second save tap fall through the check
                // above while this crop is still set.
                cropView.cropTask = new ImageCropTask(cropView, cropView.imageUri, cropView.getCropPoints(), size[0], size[1], 0, options.fixAspectRatio, options.aspectRatioX, options.aspectRatioY, size[0], size[1], false, false, CropImageView.RequestSizeOptions.RESIZE_INSIDE, options.outputUri, options.outputFormat, options.outputQuality);
                cropView.cropTask.execute();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The data uri is set whether or not there is an error; a non-null error switches the code
     * from RESULT_OK to 204.
     */
    public void handleResult(Uri uri, Exception error, int sampleSize) {
        Intent data = new Intent();
        data.setData(uri);
        if (error != null) {
            // Exception is Serializable, so this stores it with putExtra(String, Serializable),
            // and callers read it back with getSerializableExtra.
            data.putExtra("CROP_IMAGE_EXTRA_ERROR", error);
        }
        setResult(error == null ? RESULT_OK : 204, data);
        // setResult comes before finish, so the result is in place when the activity closes.
        finish();
    }
}
