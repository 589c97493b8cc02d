// Stand-in for the system's wallpaper surface: a SurfaceHolder drawing into a Bitmap the size of the display.
package host.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public class DisplaySurface implements SurfaceHolder {
    /** What was drawn and posted last. */
    public final Bitmap bitmap;
    /** How many canvases were posted. */
    public int posted;
    private final Surface surface = new Surface() {
        @Override
        public boolean isValid() {
            return true;
        }
    };

    public DisplaySurface(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(bitmap);
    }

    /**
     * The dirty rectangle is ignored, whereas Android may widen it to the area that must be
     * redrawn.
     */
    @Override
    public Canvas lockCanvas(Rect dirty) {
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockHardwareCanvas() {
        return new Canvas(bitmap);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        posted++;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Callbacks are dropped, so surfaceCreated and the other SurfaceHolder.Callback events never
     * fire here, unlike Android.
     */
    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
