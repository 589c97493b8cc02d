/*
 * Reacts to each player state update by choosing the wallpaper image. While a track plays, it
 * marks the wallpaper dirty, records the track on the service and loads the album art from a cache
 * file named after the image URI. On a cache miss it chains an image request into a bitmap future
 * whose callback is BitmapSaveCallback. When playback pauses or there is no track, it clears the
 * bitmap and the dirty flag. The state it writes lives on the service and the engine, and the
 * posted redrawTask reads it.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.util.DisplayUtils;

import app.remote.core.PendingResult;
import app.remote.core.ResultFuture;
import app.remote.ids.RequestId;
import app.remote.proxy.ImageResultHandler;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.qualano.goodnightspotify.WallpaperService;
import com.spotify.protocol.types.Image;
import com.spotify.protocol.types.ImageIdentifier;
import com.spotify.protocol.types.ImageUri;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

public final class MusicStateListener implements PendingResult.PendingCallback {

    public final WallpaperService.WallpaperEngine wallpaper;

    public MusicStateListener(WallpaperService.WallpaperEngine wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public final void onValue(Object value) {
        // Values are taken to be PlayerState; any other type throws ClassCastException here.
        PlayerState playerState = (PlayerState) value;
        Track track = playerState.track;
        // A paused player and a missing track both go to the else branch, which clears the
        // wallpaper image.
        if (!playerState.isPaused && track != null) {
            Log.i("WallpaperService", "Music playing " + track.name + " by " + track.artist.name);
            WallpaperService service = wallpaper.service;
            service.wallpaperDirty = true;
            service.currentTrack = track;
            String raw = track.imageUri.raw;
            // This trace covers only the cache lookup and, on a miss, the request setup; it stops
            // before any download finishes.
            Trace trace = FirebasePerformance.getInstance().newTrace("load_cached");
            trace.start();
            // album art is cached as <raw image uri>.png in the cache dir
            File file = new File(wallpaper.service.getCacheDir(), raw + ".png");
            if (file.exists()) {
                Log.v("WallpaperService", "Cached File found");
                // On a hit, the time since this image was last used is logged and the entry is
                // then reset to now. For example, a stored value from 5000 ms ago logs 5000
                // formatted.
                if (wallpaper.lastUsedDates.containsKey(raw)) {
                    Log.v("WallpaperService", "ms since last usage: "
                            + DisplayUtils.formatMillis(Calendar.getInstance().getTime().getTime()
                            - wallpaper.lastUsedDates.get(raw).longValue()));
                }
                wallpaper.lastUsedDates.put(raw, Calendar.getInstance().getTime().getTime());
                try {
                    FileInputStream stream = new FileInputStream(file);
                    // BitmapFactory returns null for data it cannot decode, in which case
                    // wallpaperBitmap becomes null.
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    wallpaper.service.wallpaperBitmap = bitmap;
                    wallpaper.updateColors();
                    wallpaper.handler.post(wallpaper.redrawTask);
                    trace.incrementMetric("cache_hits", 1L);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.v("WallpaperService", "No cached File found");
                Trace downloadTrace = FirebasePerformance.getInstance().newTrace("bitmap_download");
                downloadTrace.start();
                WallpaperService downloadService = wallpaper.service;
                ImageUri imageUri = downloadService.currentTrack.imageUri;
                // request the large album art image from Spotify
                ImageIdentifier identifier = new ImageIdentifier(imageUri.raw, Image.Dimension.LARGE);
                ResultFuture<Image> imageCall = downloadService.appRemote.images.api.requestFuture("com.spotify.get_image", identifier, Image.class);
                // The image response is converted into this Bitmap future, and errors from the
                // image call are forwarded to it. BitmapSaveCallback therefore sees one future
                // along with the download trace and the raw image URI.
                ResultFuture<Bitmap> bitmapCall = new ResultFuture<>(RequestId.INVALID);
                imageCall.setCallback(new ImageResultHandler(bitmapCall));
                imageCall.setErrorCallback(bitmapCall::setError);
                bitmapCall.setCallback(new BitmapSaveCallback(wallpaper, downloadTrace, raw));
                trace.incrementMetric("cache_misses", 1L);
            }
            trace.stop();
        } else {
            Log.i("WallpaperService", "Music stopped");
            WallpaperService service = wallpaper.service;
            service.wallpaperBitmap = null;
            service.wallpaperDirty = false;
            wallpaper.handler.post(wallpaper.redrawTask);
        }
    }
}
