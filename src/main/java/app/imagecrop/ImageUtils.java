/*
 * Forms a pipeline for the crop screen. decodeSampled reads an image at a reduced power-of-two
 * scale, Rotated turns it upright, cropFromBitmap cuts a possibly turned quadrilateral out through
 * a matrix, applyOptions shrinks the result and saveBitmap writes it to a Uri. cropFromUri chains
 * the first three, dividing the crop points by the sample size so that full-size coordinates land
 * on the decoded bitmap. A bitmap passed to Rotated or applyOptions may be recycled, so callers
 * use the returned bitmap instead.
 */
package app.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.samanmiran.imagecropper.CropImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoding, rotating, cropping and saving of the images the crop screen works on.
 */
public final class ImageUtils {

    /**
     * Pairs a bitmap with its sample size, so full-image pixel coordinates divided by sampleSize
     * land on it; cropFromBitmap's own output reports 1.
     */
    public static final class Sampled {
        public final Bitmap bitmap;
        /** The image was decoded at 1 / sampleSize of its size. */
        public final int sampleSize;

        public Sampled(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
        }
    }

    /**
     * A bitmap turned clockwise by a multiple of 90 degrees; the source is recycled when a turned
     * copy replaces it.
     */
    public static final class Rotated {
        public final Bitmap bitmap;
        public final int rotation;

        public Rotated(Bitmap bitmap, int degrees) {
            // Whole turns such as 0 or 360 keep the bitmap as it is; 90 or 270 swap its width and
            // height.
            if (degrees % 360 != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degrees);
                Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may hand back the source itself, which must then stay unrecycled.
                if (turned != bitmap) {
                    bitmap.recycle();
                }
                bitmap = turned;
            }
            this.bitmap = bitmap;
            // rotation keeps the degrees as given, even when no turn was made.
            this.rotation = degrees;
        }
    }

    /**
     * Decodes the image at the largest power-of-two sample size that keeps both sides at least
     * reqWidth by reqHeight (1 when either is 0). For example, 4000 by 3000 toward 360 by 780
     * decodes at 1/2. An unreadable image throws IOException.
     */
    public static Sampled decodeSampled(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and returns no bitmap, so the stream
        // is opened twice.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        // An input that is not an image leaves both sizes at 0 or below.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode image " + uri);
        }
        int sampleSize = 1;
        // Doubles while halving once more still covers both requested sides; for example, 1000 by
        // 1000 toward 200 by 200 goes 1, 2, 4 and stops, since 1000 / 8 = 125 is below 200.
        while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        // The flag is reset so that the second pass decodes pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + uri);
        }
        return new Sampled(bitmap, sampleSize);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // Each call opens and closes its own stream from the content resolver.
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(is, null, options);
        }
    }

    /**
     * The clockwise turn the image's EXIF orientation asks for; 0 when it has none or cannot be
     * read.
     */
    private static int exifDegrees(Context context, Uri uri) {
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            int orientation = new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain turns map to degrees; mirrored orientations and unknown values
            // give 0.
            return orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Crops from the image at uri: decoded toward maxWidth by maxHeight and turned by its EXIF
     * orientation, so cropPoints are in the pixels of the upright full-size image. The crop is at
     * most maxSize wide (0 for no limit); reqWidth and reqHeight are left to applyOptions.
     */
    public static Sampled cropFromUri(Context context, Uri uri, float[] cropPoints, int maxWidth, int maxHeight, int maxSize, boolean fixAspectRatio, int aspectX, int aspectY, int reqWidth, int reqHeight, boolean flipHorizontally, boolean flipVertically) throws IOException {
        Sampled sampled = decodeSampled(context, uri, maxWidth, maxHeight);
        // The EXIF orientation is read through a separate stream; Rotated recycles the decoded
        // bitmap if it made a turned copy.
        Bitmap upright = new Rotated(sampled.bitmap, exifDegrees(context, uri)).bitmap;
        float[] points = new float[cropPoints.length];
        for (int i = 0; i < points.length; i++) {
            // A point in full-size pixels is divided by the sample size; for example, x = 1200 at
            // sample size 2 becomes 600.
            points[i] = cropPoints[i] / sampled.sampleSize;
        }
        Bitmap crop = cropFromBitmap(upright, points, maxSize, fixAspectRatio, aspectX, aspectY, flipHorizontally, flipVertically).bitmap;
        // The crop is a separate bitmap, so upright is no longer needed.
        upright.recycle();
        return new Sampled(crop, sampled.sampleSize);
    }

    /**
     * Crops the window whose top-left, top-right, bottom-right and bottom-left corners are
     * cropPoints (x, y pairs in the bitmap), so a window on a rotated view comes out turned as
     * shown. The width is at most maxWidth (0 for no limit); with fixAspectRatio the height
     * follows the width by aspectY / aspectX. An empty window throws IllegalArgumentException.
     */
    public static Sampled cropFromBitmap(Bitmap bitmap, float[] cropPoints, int maxWidth, boolean fixAspectRatio, int aspectX, int aspectY, boolean flipHorizontally, boolean flipVertically) {
        // Width is the length of the top edge and height the length of the right edge, so a window
        // at an angle keeps its true sides; for example, corners (0,0), (30,40) and (10,55) give
        // width 50 and height 25.
        int width = Math.round((float) Math.hypot(cropPoints[2] - cropPoints[0], cropPoints[3] - cropPoints[1]));
        int height = Math.round((float) Math.hypot(cropPoints[4] - cropPoints[2], cropPoints[5] - cropPoints[3]));
        // Scaling keeps the shape: 200 by 100 with maxWidth 50 becomes 50 by 25.
        if (maxWidth > 0 && width > maxWidth) {
            height = Math.round(height * (float) maxWidth / width);
            width = maxWidth;
        }
        if (fixAspectRatio) {
            // Replaces the measured height: 300 wide at 4:3 gives 225.
            height = Math.round(width * (float) aspectY / aspectX);
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Empty crop window");
        }
        // A flip swaps where the corners go: with a horizontal flip the top-left corner maps to x
        // = width and the top-right corner to x = 0, mirroring the crop.
        float left = flipHorizontally ? width : 0;
        float top = flipVertically ? height : 0;
        Matrix matrix = new Matrix();
        // Three corner pairs fix an affine map, so the bottom-right corner follows from the
        // others; drawing through it turns and scales the window onto the output rectangle.
        matrix.setPolyToPoly(new float[]{cropPoints[0], cropPoints[1], cropPoints[2], cropPoints[3], cropPoints[6], cropPoints[7]}, 0,
                new float[]{left, top, width - left, top, left, height - top}, 0, 3);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths the pixels when the window is scaled or turned.
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return new Sampled(result, 1);
    }

    /**
     * RESIZE_INSIDE shrinks the bitmap, keeping its shape, to fit reqWidth by reqHeight; a bitmap
     * that fits already, or no option, leaves it as it is.
     */
    public static Bitmap applyOptions(Bitmap bitmap, int reqWidth, int reqHeight, CropImageView.RequestSizeOptions options) {
        // A requested side of 0 or less turns the resize off.
        if (options == CropImageView.RequestSizeOptions.RESIZE_INSIDE && reqWidth > 0 && reqHeight > 0
                && (bitmap.getWidth() > reqWidth || bitmap.getHeight() > reqHeight)) {
            // The smaller ratio makes both sides fit: 1000 by 500 into 400 by 400 takes 0.4 and
            // gives 400 by 200.
            float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
            // Each side stays at least 1 pixel, so a 1000 by 1 strip becomes 400 by 1, not 400 by
            // 0.
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // As in Rotated, the source is recycled only when a new bitmap was made.
            if (resized != bitmap) {
                bitmap.recycle();
            }
            return resized;
        }
        return bitmap;
    }

    /**
     * A resolver that gives no stream, or a failed compress, becomes an IOException; the stream is
     * closed either way.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format, int quality) throws IOException {
        try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            if (os == null || !bitmap.compress(format, quality, os)) {
                throw new IOException("Cannot save image to " + uri);
            }
        }
    }
}
