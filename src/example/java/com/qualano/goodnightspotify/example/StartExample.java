/*
 * Drives the app end to end under Robolectric and saves pictures of it. It sets up the Spotify
 * side, launches MainActivity and draws its window. It then runs a WallpaperEngine by hand on a
 * DisplaySurface through its lifecycle, changing the player state between two captured frames. The
 * Spotify state is static on SpotifyAppStandIn, so it is set before the activity and the engine
 * start. idle lets posted work finish before each capture.
 */
package com.qualano.goodnightspotify.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.View;

import app.util.DisplayUtils;

import com.qualano.goodnightspotify.MainActivity;
import com.qualano.goodnightspotify.WallpaperService;
import com.spotify.music.SpotifyAppStandIn;
import com.spotify.protocol.types.Artist;
import com.spotify.protocol.types.ImageUri;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;

import host.surface.DisplaySurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: does the host's part for the app. The Spotify stand-in plays a track whose album art
 * is the image named by -Dart; MainActivity's screen and the wallpaper's frames, playing and then
 * paused, are written as PNGs to -Dout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws IOException {
        // Both paths come from system properties; out defaults to target/start, relative to the
        // working directory.
        String art = System.getProperty("art");
        File out = new File(System.getProperty("out", "target/start"));
        // Fails at once without art, before anything is installed.
        if (art == null) {
            throw new IllegalArgumentException("Name the album art with -Dart=<image file>");
        }
        // Creates out and any missing parents; an existing directory is left as it is.
        out.mkdirs();

        // The Spotify app: installed, logged in and playing a track with the given art
        SpotifyHost.install(RuntimeEnvironment.getApplication());
        SpotifyAppStandIn.setLoggedIn(true);
        // The bytes are stored under the same image URI the track names below, so a lookup by the
        // track's ImageUri finds them.
        SpotifyAppStandIn.putImage("spotify:image:start", Files.readAllBytes(Paths.get(art)));
        Track track = new Track("Goodnight", new Artist("The Host"), new ImageUri("spotify:image:start"));
        SpotifyAppStandIn.setPlayerState(new PlayerState(track, false));

        // The launcher starts MainActivity
        Activity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Lets work posted during setup run before the window is drawn.
        idle();
        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so the shot covers the whole window.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        write(shot, new File(out, "main.png"));

        // The system creates the wallpaper engine on a surface the size of the display
        WallpaperService service = Robolectric.setupService(WallpaperService.class);
        // Only width and height are used; the rotation in size[2] is ignored.
        int[] size = DisplayUtils.screenSize(service);
        DisplaySurface surface = new DisplaySurface(size[0], size[1]);
        // An anonymous subclass, so the engine's holder is this DisplaySurface and not one from
        // the system.
        WallpaperService.WallpaperEngine engine = service.new WallpaperEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return surface;
            }
        };
        // The calls follow the system's order: create, surface created, surface sized to the
        // display, then visible.
        engine.onCreate(surface);
        engine.onSurfaceCreated(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, size[0], size[1]);
        engine.onVisibilityChanged(true);
        idle();
        // Saved only after idle, so the frames posted so far have been drawn.
        write(surface.bitmap, new File(out, "playing.png"));

        // The same track, with the second PlayerState argument now true; the next frame is saved
        // as paused.png.
        SpotifyAppStandIn.setPlayerState(new PlayerState(track, true));
        idle();
        write(surface.bitmap, new File(out, "paused.png"));

        // Shuts the engine down in the reverse order of its start.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(surface);
        engine.onDestroy();
        System.out.println("Wrote main.png, playing.png and paused.png to " + out.getAbsolutePath()
                + " (" + surface.posted + " frames posted)");
    }

    /**
     * Idles the main looper five times in a row, giving work that earlier work posts further
     * chances to run before a picture is taken.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * PNG is lossless, so the quality of 100 does not change the output; try-with-resources closes
     * the stream.
     */
    private static void write(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
