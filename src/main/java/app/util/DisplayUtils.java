/*
 * Holds three static helpers. The blur is separable: blur copies the pixels into an int array, and
 * boxBlur runs once along the rows and once down the columns by swapping length, step and stride.
 * add keeps running per-channel sums, so each pixel costs the same work whatever the radius.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Display and formatting helpers shared by the screens and the wallpaper.
 */
public final class DisplayUtils {

    /**
     * Formats a duration as days, hours, minutes, seconds and milliseconds, for example
     * 1d 02:03:04.005.
     */
    public static String formatMillis(long ms) {
        // Negative input gives negative fields; 59999 prints 0d 00:00:59.999.
        long s = ms / 1000;
        return String.format(Locale.US, "%dd %02d:%02d:%02d.%03d",
                s / 86400, (s / 3600) % 24, (s / 60) % 60, s % 60, ms % 1000);
    }

    /**
     * The real size of the default display in pixels and its rotation in degrees:
     * [width, height, rotation].
     */
    public static int[] screenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        // getRotation returns 0 to 3 quarter turns, so the rotation is 0, 90, 180 or 270;
        // getRealSize includes the system bars.
        return new int[]{size.x, size.y, display.getRotation() * 90};
    }

    /**
     * A copy of the bitmap blurred by a box blur of the given radius in pixels (at most 25), run
     * once across and once down.
     */
    public static Bitmap blur(Bitmap bitmap, float radius, Context context) {
        // The radius is clamped to 0 to 25 and cut to a whole number: 2.7 gives 2, and 0 gives a
        // plain copy.
        int r = (int) Math.min(25.0f, Math.max(0.0f, radius));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] across = new int[w * h];
        // The first pass runs along each of the h rows (step 1, stride w) and the second down each
        // of the w columns (step w, stride 1), so together they make a square blur.
        boxBlur(pixels, across, w, h, 1, w, r);
        boxBlur(across, pixels, h, w, w, 1, r);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Averages each of the lines (length n, step between pixels, stride between lines) over a
     * window of 2r+1 pixels, with the edge pixels repeated past the ends.
     */
    private static void boxBlur(int[] in, int[] out, int n, int lines, int step, int stride, int r) {
        int size = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            // Four running sums for alpha, red, green and blue, reset for every line.
            long[] sum = new long[4];
            // Seeds the window for pixel 0; clamping the index repeats the first pixel r times to
            // the left.
            for (int i = -r; i <= r; i++) {
                add(sum, in[base + Math.min(Math.max(i, 0), n - 1) * step], 1);
            }
            for (int i = 0; i < n; i++) {
                // Integer division truncates each channel average, which keeps it within 0 to 255.
                out[base + i * step] = (int) (sum[0] / size) << 24 | (int) (sum[1] / size) << 16
                        | (int) (sum[2] / size) << 8 | (int) (sum[3] / size);
                // Slides the window one pixel by adding the pixel that enters on the right and
                // dropping the one that leaves on the left, both clamped to the line; for example,
                // one channel [0, 30, 60] with r = 1 gives 10, 30, 50.
                add(sum, in[base + Math.min(i + r + 1, n - 1) * step], 1);
                add(sum, in[base + Math.max(i - r, 0) * step], -1);
            }
        }
    }

    private static void add(long[] sum, int color, int sign) {
        // The unsigned shift keeps alpha within 0 to 255 even when its top bit is set.
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
