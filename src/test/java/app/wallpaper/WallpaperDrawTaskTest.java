/*
 * Tests the wallpaper engine's redraw task against a 320x470 DisplaySurface, with drawFrame
 * overridden to record each call's art size, canvas size and colour instead of painting. Each
 * draw() builds a fresh WallpaperEngine, runs its redrawTask synchronously and returns the newest
 * performance trace. This lets the tests check both the recorded frames and the trace attributes.
 * The @Before method marks the service visible and dirty, with a 100x200 bitmap and stroke 1, so a
 * frame is drawn unless a test undoes one of these.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.qualano.goodnightspotify.WallpaperService;

import host.surface.DisplaySurface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperDrawTaskTest {
    private WallpaperService service;
    private DisplaySurface surface;
    /** Each drawFrame call: art width, art height, canvas width, canvas height, colour. */
    private final List<int[]> frames = new ArrayList<>();

    @Before
    public void playing() {
        service = Robolectric.setupService(WallpaperService.class);
        surface = new DisplaySurface(320, 470);
        WallpaperService.visible = true;
        service.wallpaperDirty = true;
        service.wallpaperBitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        service.strokeWidth = 1;
    }

    private Trace draw() {
        // Clearing first means an empty list proves this run never reached drawFrame.
        frames.clear();
        service.new WallpaperEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return surface;
            }

            @Override
            public void drawFrame(Canvas canvas, Bitmap bitmap, int width, int height, int color) {
                frames.add(new int[]{bitmap.getWidth(), bitmap.getHeight(), width, height, color});
            }
        }.redrawTask.run();
        List<Trace> traces = FirebasePerformance.getInstance().traces;
        // The trace stub appends in creation order, so the last entry is the trace this redraw
        // opened.
        return traces.get(traces.size() - 1);
    }

    @Test
    public void scaleModesSizeTheArtFromTheScreenSides() {
        // 320x470 display, 100x200 art: width 40/60/80/100% of the short side, height the long side, else 1:1
        int[][] sizes = {{-1, 0, 128}, {0, 0, 192}, {1, 0, 256}, {2, 0, 320}, {3, 1, 470}, {7, 0, 100}};
        // Each row holds the scale mode, the frame field to check (0 art width, 1 art height) and
        // the expected pixels. For example, mode 1 gives 80% of 320 = 256, and mode 7 keeps the
        // art's own width of 100.
        for (int[] mode : sizes) {
            service.scaleMode = mode[0];
            draw();
            // The delta of 1.0 tolerates rounding of the scaled size.
            assertEquals(mode[2], frames.get(0)[mode[1]], 1.0);
        }
        // Mode -2 is reported as the spotify wallpaper type and draws no frame through drawFrame.
        service.scaleMode = -2;
        assertEquals("spotify", draw().attributes.get("wallpaper_type"));
        assertTrue(frames.isEmpty());
    }

    @Test
    public void strokeChoosesTheFrameColour() {
        service.secondaryColor = 0xff445566;
        service.primaryColor = 0xff112233;
        service.textColor = 0xff778899;
        int[] colours = {Color.BLACK, Color.WHITE, 0xff445566, 0xff112233, 0xff778899};
        // Strokes 1 to 5 pick black, white, the secondary, primary and text colours in that order,
        // so stroke n is checked against colours[n - 1].
        for (int stroke = 1; stroke <= 5; stroke++) {
            service.strokeWidth = stroke;
            draw();
            assertEquals(colours[stroke - 1], frames.get(0)[4]);
        }
        service.strokeWidth = 0;
        draw();
        assertTrue(frames.isEmpty());
    }

    @Test
    public void quarterTurnSwapsTheSidesBack() {
        // The display reports a landscape 470x320 real size turned a quarter. Scale 2 still sizes
        // the art from the short side (100% of 320), while drawFrame gets a canvas 470 wide and
        // 320 high.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(470);
        display.setRealHeight(320);
        display.setRotation(Surface.ROTATION_90);
        service.scaleMode = 2;
        draw();
        assertEquals(320, frames.get(0)[0]);
        assertEquals(470, frames.get(0)[2]);
        assertEquals(320, frames.get(0)[3]);
    }

    @Test
    public void nothingIsDrawnOnAZeroSizeDisplayOrWhileHidden() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(0);
        Trace trace = draw();
        // A zero real width fails the render before a wallpaper type is chosen, so the attribute
        // holds the text null.
        assertEquals("false", trace.attributes.get("render_success"));
        assertEquals("null", trace.attributes.get("wallpaper_type"));
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(320);
        WallpaperService.visible = false;
        assertEquals("false", draw().attributes.get("render_success"));
        // Neither the zero-size run nor the hidden run posted anything to the surface.
        assertEquals(0, surface.posted);
        // The trace of the failed render is still stopped.
        assertTrue(trace.stopped);
    }
}
