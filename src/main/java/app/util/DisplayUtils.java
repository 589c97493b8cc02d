package app.util;

import android.content.Context;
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
        return new int[]{size.x, size.y, display.getRotation() * 90};
    }
}
