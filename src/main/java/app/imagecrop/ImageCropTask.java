/*
 * Crops an image in the background, from either an in-memory bitmap or a source URI, then resizes
 * it and either returns the bitmap or writes it to a save URI. Each constructor captures the crop
 * parameters for one kind of source and leaves the other source null. doInBackground picks the URI
 * when one is present, applies the resize options, saves if asked and wraps the outcome or any
 * exception in a CropResult. onPostExecute runs on the main thread. It clears the view's pending
 * crop task and passes the result URI, error and sample size to the listening CropImageActivity.
 * When no view receives the result, it recycles the bitmap.
 */
package app.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.samanmiran.imagecropper.CropImageActivity;
import com.samanmiran.imagecropper.CropImageView;

import java.lang.ref.WeakReference;

public final class ImageCropTask extends AsyncTask<Void, Void, ImageCropTask.CropResult> {

    /**
     * Weak so the task does not keep the view alive; a cleared reference means the result is
     * dropped.
     */
    public final WeakReference<CropImageView> viewRef;
    public final Context context;
    public final Bitmap bitmap;
    public final float[] cropPoints;
    public final Uri sourceUri;
    public final int maxWidth;
    public final int maxHeight;
    public final int maxSize;
    public final boolean fixAspectRatio;
    public final int aspectX;
    public final int aspectY;
    public final int reqWidth;
    public final int reqHeight;
    public final boolean flipHorizontally;
    public final boolean flipVertically;
    public final CropImageView.RequestSizeOptions options;
    public final Uri saveUri;
    public final Bitmap.CompressFormat saveFormat;
    public final int saveQuality;


    public ImageCropTask(CropImageView view, Bitmap bitmap, float[] cropPoints, int maxWidth, boolean fixAspectRatio, int aspectX, int aspectY, int reqWidth, int reqHeight, boolean flipHorizontally, boolean flipVertically, CropImageView.RequestSizeOptions options, Uri saveUri, Bitmap.CompressFormat saveFormat, int saveQuality) {

        viewRef = new WeakReference<>(view);
        context = view.getContext();
        this.bitmap = bitmap;
        this.cropPoints = cropPoints;
        sourceUri = null;
        this.maxWidth = maxWidth;
        // Crops from a bitmap never pass maxHeight or maxSize on, so both are fixed at 0 here.
        this.maxHeight = 0;
        this.maxSize = 0;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        this.options = options;
        this.saveUri = saveUri;
        this.saveFormat = saveFormat;
        this.saveQuality = saveQuality;
    }

    public ImageCropTask(CropImageView view, Uri sourceUri, float[] cropPoints, int maxWidth, int maxHeight, int maxSize, boolean fixAspectRatio, int aspectX, int aspectY, int reqWidth, int reqHeight, boolean flipHorizontally, boolean flipVertically, CropImageView.RequestSizeOptions options, Uri saveUri, Bitmap.CompressFormat saveFormat, int saveQuality) {

        viewRef = new WeakReference<>(view);
        context = view.getContext();
        bitmap = null;
        this.sourceUri = sourceUri;
        this.cropPoints = cropPoints;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxSize = maxSize;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        this.options = options;
        this.saveUri = saveUri;
        this.saveFormat = saveFormat;
        this.saveQuality = saveQuality;
    }

    @Override
    public CropResult doInBackground(Void... params) {
        try {
            if (isCancelled()) {
                return null;
            }

            Bitmap bitmap;
            int sampleSize;
            // A source URI takes precedence over a bitmap. Only the URI path passes maxHeight,
            // maxSize and the requested size into the crop itself.
            if (sourceUri != null) {
                ImageUtils.Sampled sampled = ImageUtils.cropFromUri(context, sourceUri, cropPoints, maxWidth, maxHeight, maxSize, fixAspectRatio, aspectX, aspectY, reqWidth, reqHeight, flipHorizontally, flipVertically);
                bitmap = sampled.bitmap;
                sampleSize = sampled.sampleSize;

            } else if (this.bitmap != null) {
                ImageUtils.Sampled sampled = ImageUtils.cropFromBitmap(this.bitmap, cropPoints, maxWidth, fixAspectRatio, aspectX, aspectY, flipHorizontally, flipVertically);

                bitmap = sampled.bitmap;
                sampleSize = sampled.sampleSize;

            } else {
                // With neither source set, the result holds no bitmap and a sample size of 1.
                return new CropResult((Bitmap) null, 1);
            }

            // Resizing to reqWidth and reqHeight according to the RequestSizeOptions happens after
            // the crop for both sources.
            bitmap = ImageUtils.applyOptions(bitmap, reqWidth, reqHeight, options);

            if (saveUri == null) {
                return new CropResult(bitmap, sampleSize);

            } else {
                // Once the bitmap is written to saveUri it is recycled, since the result then
                // carries only the URI.
                ImageUtils.saveBitmap(context, bitmap, saveUri, saveFormat, saveQuality);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return new CropResult(saveUri, sampleSize);
            }

        } catch (Exception e) {
            // Any exception from cropping, resizing or saving becomes an error result with no
            // bitmap or URI and a sample size of 1.
            return new CropResult(e, saveUri != null);
        }
    }

    @Override
    public void onPostExecute(CropResult result) {
        if (result != null) {
            // True once a live view takes the result; otherwise any bitmap in it is recycled
            // below.
            boolean completing = false;
            if (!isCancelled()) {
                CropImageView view = viewRef.get();
                if (view != null) {
                    completing = true;
                    view.cropTask = null;
                    view.clear();

                    CropImageView.OnCropImageListener listener = view.cropListener;
                    if (listener != null) {
                        // The activity gets the saved URI, or null when the crop stayed in memory
                        // or failed, together with the error and the sample size.
                        Uri uri = result.uri;
                        Exception exception = result.error;
                        ((CropImageActivity) listener).handleResult(uri, exception, result.sampleSize);
                    }
                }
            }

            if (!completing && result.bitmap != null) {
                result.bitmap.recycle();
            }
        }
    }

    /**
     * Built in three forms: in-memory bitmap, saved URI or error. The fields that belong to the
     * other forms are left null, and an error carries sample size 1.
     */
    public static final class CropResult {

        public final Bitmap bitmap;

        public final Uri uri;

        public final Exception error;

        public final int sampleSize;

        public CropResult(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            uri = null;
            error = null;
            this.sampleSize = sampleSize;
        }

        public CropResult(Uri uri, int sampleSize) {
            this.bitmap = null;
            this.uri = uri;
            error = null;
            this.sampleSize = sampleSize;
        }

        public CropResult(Exception error, boolean isSave) {
            bitmap = null;
            uri = null;
            this.error = error;
            sampleSize = 1;
        }
    }

}
