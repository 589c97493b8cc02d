/*
 * Decodes an image from a content URI off the main thread, scaled to the screen, reads its EXIF
 * orientation and hands the bitmap to a CropImageView. The constructor works out the target size
 * from the display metrics. doInBackground samples the image and builds a LoadResult that holds
 * either the bitmap, sample size and rotation or the caught exception. onPostExecute runs on the
 * main thread: if the view is still reachable it installs the result there and then sets up the
 * listening CropImageActivity. The view is held weakly, and a bitmap that no view takes is
 * recycled.
 */
package app.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import androidx.exifinterface.media.ExifInterface;

import com.samanmiran.imagecropper.CropImageActivity;
import com.samanmiran.imagecropper.CropImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public final class BitmapLoadTask extends AsyncTask<Void, Void, BitmapLoadTask.LoadResult> {

    public final Uri uri;
    /**
     * Held weakly so a pending task does not keep a closed screen alive; onPostExecute treats a
     * cleared reference as having nowhere to deliver.
     */
    public final WeakReference<CropImageView> viewRef;
    public final Context context;
    public final int reqWidth;
    public final int reqHeight;


    public BitmapLoadTask(CropImageView view, Uri uri) {
        this.uri = uri;
        viewRef = new WeakReference<>(view);
        context = view.getContext();

        float density = view.getResources().getDisplayMetrics().density;
        // On screens denser than 1 the requested size is scaled down by the density. For example,
        // density 2.0 with 1080x2160 pixels gives 540x1080. At density 1 or below the full pixel
        // size is kept.
        double densityAdj = density > 1 ? 1 / density : 1;
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        reqWidth = (int) (densityAdj * metrics.widthPixels);
        reqHeight = (int) (densityAdj * metrics.heightPixels);
    }

    @Override
    public LoadResult doInBackground(Void... params) {
        try {
            // Cancellation is checked before decoding and again after it, so a task cancelled
            // mid-decode returns null and onPostExecute delivers nothing.
            if (!isCancelled()) {
                ImageUtils.Sampled decodeResult = ImageUtils.decodeSampled(context, uri, reqWidth, reqHeight);
                if (!isCancelled()) {
                    Bitmap rotated = decodeResult.bitmap;
                    ExifInterface exif = null;
                    InputStream is = null;
                    // EXIF is read from a second stream on the same URI. Any failure to open or
                    // parse it leaves exif null, and the image is then loaded with rotation 0.
                    try {
                        is = context.getContentResolver().openInputStream(uri);
                        if (is != null) {
                            exif = new ExifInterface(is);
                        }
                    } catch (Exception ignored) {
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    if (exif != null) {
                        // map the EXIF orientation to degrees of rotation
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int degrees = 0;
                        // Only the three plain rotations map to degrees; every other orientation
                        // value, mirrored ones included, gives 0.
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            degrees = 180;
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            degrees = 90;
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            degrees = 270;
                        }
                        ImageUtils.Rotated result = new ImageUtils.Rotated(rotated, degrees);
                        rotated = result.bitmap;
                        return new LoadResult(uri, rotated, decodeResult.sampleSize, result.rotation);

                    } else {
                        return new LoadResult(uri, rotated, decodeResult.sampleSize, 0);
                    }
                }
            }

            return null;
        } catch (Exception e) {
            // Any failure while decoding becomes an error result instead of propagating, so
            // onPostExecute can report it to the listener.
            return new LoadResult(uri, e);
        }
    }

    @Override
    public void onPostExecute(LoadResult result) {
        if (result != null) {
            // Set once a live view takes the result; otherwise the bitmap has no owner and is
            // recycled below.
            boolean completing = false;
            if (!isCancelled()) {
                CropImageView view = viewRef.get();
                if (view != null) {
                    completing = true;
                    // The view's pending-task reference is cleared and the view is reset before
                    // the new image is installed.
                    view.loadTask = null;
                    view.clear();

                    if (result.error == null) {
                        int orientation = result.rotation;
                        view.loadedDegrees = orientation;
                        view.setLoadedImage(result.bitmap, 0, result.uri, result.sampleSize, orientation);
                    }

                    CropImageView.OnSetImageUriCompleteListener listener = view.loadListener;
                    if (listener != null) {
                        Exception exception = result.error;
                        // The listener is taken to be the crop activity, whose options supply the
                        // initial crop rectangle and rotation.
                        CropImageActivity activity = (CropImageActivity) listener;
                        if (exception == null) {
                            Rect rect = activity.options.cropRect;
                            CropImageView cropImageView = activity.cropView;
                            if (rect != null) {
                                cropImageView.setCropRect(rect);
                            }

                            int degrees = activity.options.rotatedDegrees;
                            // A negative rotatedDegrees applies no rotation; 0 and above are
                            // passed to the view.
                            if (degrees > -1) {
                                cropImageView.setRotatedDegrees(degrees);
                            }

                        } else {
                            // On failure the activity receives no URI, the exception and a sample
                            // size of 1.
                            activity.handleResult(null, exception, 1);

                        }
                    }
                }
            }

            if (!completing && result.bitmap != null) {
                result.bitmap.recycle();
            }
        }
    }

    /**
     * Either a loaded image with its sample size and rotation, or an error; the error form has a
     * null bitmap and zero sample size and rotation.
     */
    public static final class LoadResult {


        public final Uri uri;

        public final Bitmap bitmap;

        public final int sampleSize;

        public final int rotation;

        public final Exception error;

        public LoadResult(Uri uri, Bitmap bitmap, int sampleSize, int rotation) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
            this.rotation = rotation;
            error = null;
        }

        public LoadResult(Uri uri, Exception error) {
            this.uri = uri;
            this.bitmap = null;
            this.sampleSize = 0;
            this.rotation = 0;
            this.error = error;
        }
    }


}
