/*
 * Keeps the crop window unrotated in loaded-bitmap coordinates and shows it through two matrices.
 * rotation() turns the bitmap by degreesRotated and shifts it back to the origin; display() also
 * scales and centres it in the view. Drawing, dragging and crop points all pass through these
 * maps, so a turn only changes how the window is shown and which ratio it has to keep. Nothing
 * gives a non-empty window until setLoadedImage supplies a bitmap, and sampleSize converts between
 * the loaded and full-size units.
 */
package com.samanmiran.imagecropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import app.imagecrop.BitmapLoadTask;
import app.imagecrop.CropOptions;
import app.imagecrop.ImageCropTask;

/**
 * Shows the loaded image, turned by the chosen rotation and fitted to the view, with a crop window
 * that is moved by dragging. The window is kept in the loaded bitmap's pixels; crop points and
 * rects are given in the pixels of the full-size image (loaded pixels times sampleSize).
 */
public class CropImageView extends View {

    public enum Guidelines { ON }

    public enum RequestSizeOptions { RESIZE_INSIDE }

    /** The crop screen, told by BitmapLoadTask when the image has loaded or failed. */
    public interface OnSetImageUriCompleteListener {
    }

    /** The crop screen, told by ImageCropTask when the crop is saved or failed. */
    public interface OnCropImageListener {
    }

    public BitmapLoadTask loadTask;
    public ImageCropTask cropTask;
    /**
     * clear resets this to 1; setCropRect, getCropRect, getCropPoints and getWholeImageRect all
     * convert with it.
     */
    public int sampleSize = 1;
    public OnSetImageUriCompleteListener loadListener;
    public OnCropImageListener cropListener;
    /** Guidelines and the window's aspect ratio. */
    public CropOptions options;
    public Uri imageUri;

    /**
     * Null before loading and after clear; onDraw, onTouchEvent and the window helpers all check
     * for it.
     */
    Bitmap bitmap;
    /** The turn already applied to the loaded bitmap, and the one shown on top of it. */
    public int loadedDegrees;
    int degreesRotated;
    /**
     * Empty whenever there is no bitmap.
     */
    final RectF window = new RectF();
    final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The last touch position in view pixels, updated on every event so that each MOVE shifts the
     * window by the step since the event before it.
     */
    float lastX;
    float lastY;

    public CropImageView(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        // The stroke is 2 dp scaled by display density, so 6 px on a density-3 screen.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Image, rotation and scale are replaced together and the window is reset, so a window never
     * carries over from a previous image. Setting imageUri here is what enables saving.
     */
    public void setLoadedImage(Bitmap bitmap, int degreesRotated, Uri uri, int sampleSize, int loadedDegrees) {
        this.bitmap = bitmap;
        this.degreesRotated = degreesRotated;
        imageUri = uri;
        this.sampleSize = sampleSize;
        this.loadedDegrees = loadedDegrees;
        resetWindow();
    }

    /** Drops the image and its window. */
    public void clear() {
        bitmap = null;
        imageUri = null;
        sampleSize = 1;
        loadedDegrees = 0;
        degreesRotated = 0;
        window.setEmpty();
        invalidate();
    }

    /** Maps loaded bitmap pixels to the turned image's pixels. */
    Matrix rotation() {
        // Rotating about the origin moves the bitmap into negative coordinates. Translating by
        // minus the turned bounds' top-left brings it back to (0,0). A 200x100 bitmap turned 90
        // has bounds (-100,0,0,200), so it shifts +100 in x and spans 100x200.
        Matrix matrix = new Matrix();
        if (bitmap != null) {
            matrix.setRotate(degreesRotated);
            RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(bounds);
            matrix.postTranslate(-bounds.left, -bounds.top);
        }
        return matrix;
    }

    /** Maps loaded bitmap pixels to the view, the turned image fitted and centred. */
    Matrix display() {
        Matrix matrix = rotation();
        if (bitmap != null) {
            RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(shown);
            // Taking the smaller fit ratio makes the whole turned image fit, and the leftover
            // space is split evenly. A turned 100x200 image in a 320x470 view gets scale min(3.2,
            // 2.35) = 2.35, size 235x470 and an x offset of 42.5. Before layout the view is 0x0
            // and the scale is 0.
            float scale = Math.min(getWidth() / shown.width(), getHeight() / shown.height());
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - shown.width() * scale) / 2, (getHeight() - shown.height() * scale) / 2);
        }
        return matrix;
    }

    /** The shown window's width over its height. */
    float shownRatio() {
        // Maps through rotation only, because display scaling is uniform and does not change the
        // ratio. A 100x147 window turned 90 shows as 147x100, a ratio of 1.47.
        RectF shown = new RectF(window);
        rotation().mapRect(shown);
        return shown.width() / shown.height();
    }

    /** The largest centred window of the fixed aspect ratio, or the whole image. */
    void resetWindow() {
        window.setEmpty();
        if (bitmap != null) {
            window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (options != null && options.fixAspectRatio) {
                // The cast comes before the division, so 320/470 gives 0.68 rather than integer 0.
                float ratio = (float) options.aspectRatioX / options.aspectRatioY;
                // the shown ratio is the inverse in the loaded bitmap when turned a quarter
                if (degreesRotated % 180 != 0) {
                    ratio = 1 / ratio;
                }
                // Keeps the full width or the full height, whichever limits the ratio, and insets
                // equally to centre. On a 200x100 bitmap turned 90 with ratio 470/320 = 1.469,
                // width = min(200, 146.9) = 146.9 and height = 100, so the window spans x 26.6 to
                // 173.4.
                float width = Math.min(window.width(), window.height() * ratio);
                float height = width / ratio;
                window.inset((window.width() - width) / 2, (window.height() - height) / 2);
            }
        }
        invalidate();
    }

    /** Sets the window to rect (full-size pixels), within the image. */
    public void setCropRect(Rect rect) {
        // Dividing by sampleSize returns to loaded pixels: (0,0,400,200) with sampleSize 2 becomes
        // (0,0,200,100). intersect clips the window to the bitmap. When they do not overlap,
        // intersect returns false with the window unchanged, and the window is reset instead.
        window.set(rect.left / (float) sampleSize, rect.top / (float) sampleSize, rect.right / (float) sampleSize, rect.bottom / (float) sampleSize);
        if (bitmap == null || !window.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            resetWindow();
        }
        invalidate();
    }

    /**
     * Turns the image to degrees from the full-size image as decoded. The window stays unless a
     * fixed aspect ratio no longer fits it.
     */
    public void setRotatedDegrees(int degrees) {
        // Removes the turn already in the bitmap and wraps the result into 0..359; the +360
        // handles the negative results of Java's remainder. For example, 90 with loadedDegrees 180
        // gives (-90 % 360 + 360) % 360 = 270.
        degreesRotated = ((degrees - loadedDegrees) % 360 + 360) % 360;
        // Resets only when the shown ratio is off the requested one by more than 1%. A quarter
        // turn of a non-square window flips its shown ratio and resets it; a half turn keeps the
        // ratio and the window.
        if (options != null && options.fixAspectRatio && Math.abs(shownRatio() * options.aspectRatioY / options.aspectRatioX - 1) > 0.01f) {
            resetWindow();
        }
        invalidate();
    }

    public int getRotatedDegrees() {
        // Also wrapped, so loadedDegrees 270 plus degreesRotated 180 reports 90.
        return (loadedDegrees + degreesRotated) % 360;
    }

    /**
     * The shown window's top-left, top-right, bottom-right and bottom-left corners in full-size
     * pixels.
     */
    public float[] getCropPoints() {
        RectF shown = new RectF(window);
        Matrix matrix = rotation();
        matrix.mapRect(shown);
        // The corners are taken in shown order and then mapped back through the inverse rotation,
        // so each point is the loaded-bitmap position of that shown corner. After a 90 turn of a
        // 200x100 bitmap, the shown top-left (0, 26.6) maps back to (26.6, 100), the window's
        // unturned bottom-left.
        float[] points = {shown.left, shown.top, shown.right, shown.top, shown.right, shown.bottom, shown.left, shown.bottom};
        Matrix back = new Matrix();
        matrix.invert(back);
        back.mapPoints(points);
        for (int i = 0; i < points.length; i++) {
            points[i] *= sampleSize;
        }
        return points;
    }

    public Rect getCropRect() {
        // The unturned window in full-size pixels, rounded; unlike getCropPoints, it ignores
        // degreesRotated.
        return new Rect(Math.round(window.left * sampleSize), Math.round(window.top * sampleSize), Math.round(window.right * sampleSize), Math.round(window.bottom * sampleSize));
    }

    public Rect getWholeImageRect() {
        // Empty when nothing is loaded. Otherwise it is the loaded bitmap's size times sampleSize,
        // which reflects any turn baked into the bitmap but not degreesRotated.
        return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth() * sampleSize, bitmap.getHeight() * sampleSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // One matrix places both the bitmap and the window outline, so they stay aligned at any
        // turn or view size.
        Matrix matrix = display();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        RectF shown = new RectF(window);
        matrix.mapRect(shown);
        canvas.drawRect(shown, linePaint);
        if (options != null && options.guidelines == Guidelines.ON) {
            // Draws two lines each way at thirds of the shown window; a 300-wide window gets
            // vertical lines at +100 and +200.
            for (int i = 1; i < 3; i++) {
                float x = shown.left + shown.width() * i / 3;
                float y = shown.top + shown.height() * i / 3;
                canvas.drawLine(x, shown.top, x, shown.bottom, linePaint);
                canvas.drawLine(shown.left, y, shown.right, y, linePaint);
            }
        }
    }

    /** Dragging anywhere moves the window, which stays within the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Returning false on the DOWN of a gesture before an image loads means the rest of
            // that gesture is not delivered here.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            Matrix back = new Matrix();
            // The inverse display matrix turns the finger's view-pixel step into bitmap pixels,
            // and mapVectors ignores translation. At scale 2.35 with a 90 turn, a drag of (0,
            // -1000) becomes (-425.5, 0).
            display().invert(back);
            float[] delta = {event.getX() - lastX, event.getY() - lastY};
            back.mapVectors(delta);
            window.offset(delta[0], delta[1]);
            // Shifts the window back by its overshoot past whichever edge it crossed; a window
            // whose left edge reached -399 moves right by 399 to sit at 0.
            window.offset(Math.max(0, -window.left) - Math.max(0, window.right - bitmap.getWidth()),
                    Math.max(0, -window.top) - Math.max(0, window.bottom - bitmap.getHeight()));
            invalidate();
        }
        // Also updated on DOWN, so the first MOVE measures from the press point.
        lastX = event.getX();
        lastY = event.getY();
        // Consumes every event once an image is loaded, DOWN included, so the rest of the gesture
        // arrives here.
        return true;
    }
}
