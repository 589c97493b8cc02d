/*
 * Runs the live wallpaper. Its engine reads scale, blur and frame settings from the default shared
 * preferences, listens for changes to them and starts the remote connection when it is created.
 * Visibility, surface and preference changes all post the same redraw task to a main-looper
 * handler, so redraws run on the main thread; the queued redraws are dropped when the surface goes
 * away or the engine ends. The service's public fields (bitmap, colours, track, remote) are state
 * shared by every engine and reached through the engine by the draw task and ErrorListener. The
 * map of when each album art was last used is read from preferences as JSON on create and written
 * back on destroy.
 */
package com.qualano.goodnightspotify;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.palette.graphics.Palette;
import androidx.preference.PreferenceManager;

import app.remote.connect.SpotifyAppRemote;
import app.wallpaper.ErrorListener;
import app.wallpaper.LastUsedMapToken;
import app.wallpaper.WallpaperDrawTask;

import com.google.gson.Gson;
import com.spotify.protocol.types.Track;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The live wallpaper: the album art of what Spotify plays, or the default wallpaper while
 * nothing plays.
 */
public class WallpaperService extends android.service.wallpaper.WallpaperService {

    /** Set by the engine's visibility and surface changes; the draw task draws only while true. */
    public static boolean visible;

    /** True while a track plays and its art is (being) loaded into wallpaperBitmap. */
    public boolean wallpaperDirty;
    /**
     * Sampled by updateColors; while it is null, updateColors leaves all three colours as they
     * are.
     */
    public Bitmap wallpaperBitmap;
    public Track currentTrack;
    public SpotifyAppRemote appRemote;
    /**
     * These defaults equal what readSettings yields for absent keys, so the values hold even
     * before any engine's onCreate runs.
     */
    public int blurRadius = 3;
    public int scaleMode = 1;
    public int strokeWidth = 0;
    /**
     * Black primary and secondary with white text remain until updateColors finds swatches.
     */
    public int primaryColor = Color.BLACK;
    public int secondaryColor = Color.BLACK;
    public int textColor = Color.WHITE;

    @Override
    public Engine onCreateEngine() {
        // Each call builds a separate engine with its own handler, listener and connection, but
        // every engine shares the service's fields; for example, any engine's onDestroy sets
        // appRemote to null.
        return new WallpaperEngine();
    }

    /** Reads the scale, blur and frame settings; ListPreference stores them as strings. */
    void readSettings(SharedPreferences prefs) {
        // A missing key falls back to the default string; a stored value that is not an integer
        // makes parseInt throw NumberFormatException.
        scaleMode = Integer.parseInt(prefs.getString("scale", "1"));
        // Clamped to at least 1, so a stored "0" or a negative value reads as max(1, 0) = 1.
        blurRadius = Math.max(1, Integer.parseInt(prefs.getString("blur", "3")));
        strokeWidth = Integer.parseInt(prefs.getString("stroke", "0"));
    }

    public class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * The outer instance, exposed so the draw task and ErrorListener can reach the service's
         * fields through the engine.
         */
        public final WallpaperService service = WallpaperService.this;
        /**
         * Posting the same Runnable several times queues it each time; removeCallbacks drops every
         * queued copy at once.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Field initialisers run in declaration order, so service and handler are already set when
         * the task's constructor receives this engine.
         */
        public final Runnable redrawTask = new WallpaperDrawTask(this);
        /** Last use of each cached album art, epoch milliseconds keyed by the raw image uri. */
        public Hashtable<String, Long> lastUsedDates = new Hashtable<>();
        /**
         * Kept so onDestroy can unregister and save; it is null if onCreate never ran, which is
         * why onDestroy checks it.
         */
        private SharedPreferences prefs;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            prefs = PreferenceManager.getDefaultSharedPreferences(service);
            readSettings(prefs);
            // Registered only after the first read, so a change is never applied before the
            // initial settings exist.
            prefs.registerOnSharedPreferenceChangeListener(this);
            // An absent key parses "{}" to an empty map. A stored JSON null yields null, which the
            // check below turns into keeping the initial empty table. Malformed JSON makes Gson
            // throw.
            Hashtable<String, Long> stored = new Gson().fromJson(prefs.getString("last_used", "{}"), new LastUsedMapToken().getType());
            if (stored != null) {
                lastUsedDates = stored;
            }
            // The outcome of connecting, success or failure, reaches ErrorListener, which wraps
            // this engine; nothing is returned here.
            SpotifyAppRemote.connect(service, new ErrorListener(this));
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // All three settings are reread whatever key changed, and then a redraw is posted.
            readSettings(sharedPreferences);
            handler.post(redrawTask);
        }

        @Override
        public void onVisibilityChanged(boolean isVisible) {
            // The field is static, so it is shared by every engine in the process, and the engine
            // that changed visibility last wins.
            visible = isVisible;
            handler.post(redrawTask);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            handler.post(redrawTask);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Marking the engine invisible and dropping the queued redraws before super runs keeps
            // anything from drawing on a surface that is being destroyed.
            visible = false;
            handler.removeCallbacks(redrawTask);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            // Pending redraws are cancelled before the remote is disconnected and the shared field
            // is cleared.
            handler.removeCallbacks(redrawTask);
            if (prefs != null) {
                // The listener is unregistered before the map is written, so saving "last_used"
                // does not trigger a reread and redraw on an engine that is ending.
                prefs.unregisterOnSharedPreferenceChangeListener(this);
                // Uses the same type token as onCreate, so the stored JSON reads back as the same
                // map type. apply() updates memory at once and writes to disk in the background.
                prefs.edit().putString("last_used", new Gson().toJson(lastUsedDates, new LastUsedMapToken().getType())).apply();
            }
            // Passes whatever appRemote holds, which is null when no connection was ever set, and
            // then clears the field for every engine.
            SpotifyAppRemote.disconnect(service.appRemote);
            service.appRemote = null;
            super.onDestroy();
        }

        /** Takes the primary, secondary and text colours from wallpaperBitmap. */
        public void updateColors() {
            Bitmap bitmap = service.wallpaperBitmap;
            if (bitmap == null) {
                return;
            }
            // generate() analyses the bitmap synchronously on the calling thread.
            Palette palette = Palette.from(bitmap).generate();
            Palette.Swatch dominant = palette.getDominantSwatch();
            // With no dominant swatch, the primary and text colours keep their previous values.
            if (dominant != null) {
                service.primaryColor = dominant.getRgb();
                service.textColor = dominant.getBodyTextColor();
            }
            // The secondary colour falls back in order from vibrant to muted to primary; a
            // greyscale image with neither a vibrant nor a muted swatch gets secondary equal to
            // primary.
            service.secondaryColor = palette.getVibrantColor(palette.getMutedColor(service.primaryColor));
        }

        /** The default wallpaper cropped in the settings, or null when none is saved. */
        public Bitmap loadWallpaper() {
            // Reads from the app-private "bitmaps" directory, which getDir creates if it is
            // missing.
            File file = new File(service.getDir("bitmaps", MODE_PRIVATE), "wallpaper.png");
            if (!file.exists()) {
                return null;
            }
            try (FileInputStream stream = new FileInputStream(file)) {
                // decodeStream returns null for bytes it cannot decode, so callers get null both
                // for a missing file and for an unreadable one.
                return BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                Log.w("WallpaperService", "Couldn't read " + file, e);
                return null;
            }
        }

        /** The factory background: the surface colour with an accent circle in the centre. */
        public void drawBackground(Canvas canvas, int width, int height, int surfaceColor, int accentColor) {
            // The whole canvas is filled first, then the circle is drawn over it.
            canvas.drawColor(surfaceColor);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(accentColor);
            // The radius is a sixth of the shorter side: 1080x1920 gives a 180 px circle centred
            // at (540, 960).
            canvas.drawCircle(width / 2.0f, height / 2.0f, Math.min(width, height) / 6.0f, paint);
        }

        /** A frame of the given colour around the bitmap centred on a width x height canvas. */
        public void drawFrame(Canvas canvas, Bitmap bitmap, int width, int height, int color) {
            // The frame is 1% of the shorter side and at least 2 px: 1080 wide gives 10.8, while
            // 150 wide gives the minimum 2.
            float frame = Math.max(2.0f, Math.min(width, height) / 100.0f);
            float left = (width - bitmap.getWidth()) / 2.0f;
            float top = (height - bitmap.getHeight()) / 2.0f;
            Paint paint = new Paint();
            paint.setColor(color);
            // Drawn as one solid rectangle that extends past the bitmap by frame on every side, so
            // the bitmap has to be drawn after it to leave only a border.
            canvas.drawRect(left - frame, top - frame, left + bitmap.getWidth() + frame, top + bitmap.getHeight() + frame, paint);
        }
    }
}
