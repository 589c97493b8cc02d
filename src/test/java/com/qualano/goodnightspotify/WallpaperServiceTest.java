/*
 * End-to-end tests of WallpaperService drawing on a 320x470 DisplaySurface, while
 * SpotifyAppStandIn, bound as the Spotify app, reports login, player state and cover images. The
 * @Before method resets that class's static state, installs it, logs the user in and starts the
 * service. startEngine then drives an engine through create, surface change and visibility, and
 * idle() drains the main looper so connection, subscriptions, image calls and drawing complete.
 * Tests read pixels of the surface bitmap and the latest performance trace of a given name.
 */
package com.qualano.goodnightspotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

import app.wallpaper.BitmapSaveCallback;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.qualano.goodnightspotify.example.SpotifyHost;
import com.spotify.music.SpotifyAppStandIn;
import com.spotify.protocol.types.Artist;
import com.spotify.protocol.types.ImageUri;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;

import host.surface.DisplaySurface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperServiceTest {
    private static final Track TRACK = new Track("Song", new Artist("Band"), new ImageUri("spotify:image:a"));
    private WallpaperService service;
    private DisplaySurface surface;
    private SharedPreferences prefs;

    @Before
    public void spotifyLoggedIn() {
        // Its fields are static and outlive a test, so they are cleared before each one.
        SpotifyAppStandIn.reset();
        SpotifyHost.install(RuntimeEnvironment.getApplication());
        // Logging in before the service starts means the first user-status subscription is
        // answered at once with a logged-in state.
        SpotifyAppStandIn.setLoggedIn(true);
        service = Robolectric.setupService(WallpaperService.class);
        surface = new DisplaySurface(320, 470);
        prefs = PreferenceManager.getDefaultSharedPreferences(service);
    }

    private WallpaperService.WallpaperEngine startEngine() {
        WallpaperService.WallpaperEngine engine = service.new WallpaperEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return surface;
            }
        };
        engine.onCreate(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 320, 470);
        engine.onVisibilityChanged(true);
        idle();
        return engine;
    }

    private static void idle() {
        // Repeating the idle lets work posted by an earlier round, including delayed tasks, run as
        // well.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private int pixel(int x, int y) {
        return surface.bitmap.getPixel(x, y);
    }

    private static Trace lastTrace(String name) {
        Trace last = null;
        for (Trace trace : FirebasePerformance.getInstance().traces) {
            // The traces are oldest first, so keeping each match leaves the newest trace of that
            // name.
            last = trace.name.equals(name) ? trace : last;
        }
        return last;
    }

    @Test
    public void nothingPlayingDrawsTheSavedWallpaperElseTheFactoryBackground() throws Exception {
        SpotifyAppStandIn.setPlayerState(new PlayerState(TRACK, true));
        startEngine();
        // With the player paused, no saved wallpaper and no art, the corner and centre show the
        // factory background.
        assertEquals(0xff191414, pixel(3, 3));
        assertEquals(0xffff4081, pixel(160, 235));
        assertEquals("factory", lastTrace("wallpaper_render").attributes.get("wallpaper_type"));
        try (FileOutputStream out = new FileOutputStream(new File(service.getDir("bitmaps", 0), "wallpaper.png"))) {
            out.write(png(Color.GREEN));
        }
        // Changing a preference makes the engine reload and pick up the saved file, which is then
        // drawn as the default wallpaper.
        prefs.edit().putString("blur", "2").commit();
        idle();
        assertEquals(Color.GREEN, pixel(3, 3));
        assertEquals("default", lastTrace("wallpaper_render").attributes.get("wallpaper_type"));
    }

    @Test
    public void playingTrackDrawsItsArtFetchedOnceThenCached() {
        // The preferences are committed before the engine starts, so the first draw uses scale 1
        // and stroke 1.
        prefs.edit().putString("scale", "1").putString("stroke", "1").commit();
        SpotifyAppStandIn.putImage("spotify:image:a", png(Color.BLUE));
        SpotifyAppStandIn.setPlayerState(new PlayerState(TRACK, false));
        startEngine();
        // Downloaded art is cached under the cache directory, named by its image URI plus .png.
        assertTrue(new File(service.getCacheDir(), "spotify:image:a.png").exists());
        assertTrue(lastTrace("bitmap_download").stopped);
        // scale 1: 80% of the 320 side, so the art spans 32..288, framed 3 pixels wide
        assertEquals(Color.BLUE, pixel(160, 235));
        assertEquals(Color.BLUE, pixel(10, 235));
        assertEquals(Color.BLACK, pixel(30, 235));
        // A stroke change redraws with a white frame.
        prefs.edit().putString("stroke", "2").commit();
        idle();
        assertEquals(Color.WHITE, pixel(30, 235));

        // Pausing switches back to the factory background.
        SpotifyAppStandIn.setPlayerState(new PlayerState(TRACK, true));
        idle();
        assertEquals(0xffff4081, pixel(160, 235));
        // Resuming the same track loads the art from the cache, counted as one cache hit, instead
        // of fetching it again.
        SpotifyAppStandIn.setPlayerState(new PlayerState(TRACK, false));
        idle();
        assertEquals(Long.valueOf(1), lastTrace("load_cached").metrics.get("cache_hits"));
        assertEquals(Color.WHITE, pixel(30, 235));
    }

    @Test
    public void artThatArrivesAfterTheTrackChangedIsCachedUnderItsOwnUri() {
        SpotifyAppStandIn.setPlayerState(new PlayerState(TRACK, true));
        WallpaperService.WallpaperEngine engine = startEngine();
        // The current track moves to image b before the callback for image a completes.
        service.currentTrack = new Track("Next", new Artist("Band"), new ImageUri("spotify:image:b"));
        Trace download = FirebasePerformance.getInstance().newTrace("bitmap_download");
        // The callback caches under the URI it was created with, not the one that is now playing.
        new BitmapSaveCallback(engine, download, "spotify:image:a").onValue(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertTrue(new File(service.getCacheDir(), "spotify:image:a.png").exists());
        assertFalse(new File(service.getCacheDir(), "spotify:image:b.png").exists());
    }
}
