/*
 * Receives a loaded cover bitmap from a ResultFuture, makes it the wallpaper engine's current
 * image and saves a copy in the app cache. Each call stops the load trace, records when the cache
 * key was used, stores the bitmap on the service, refreshes the colours and posts a redraw. Only
 * after that does it write the PNG, so a failed write does not stop the screen from updating.
 */
package app.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.remote.core.ResultFuture;

import com.google.firebase.perf.metrics.Trace;
import com.qualano.goodnightspotify.WallpaperService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public final class BitmapSaveCallback implements ResultFuture.ResultCallback {
    public final Trace trace;
    public final WallpaperService.WallpaperEngine engine;
    public final String cacheKey;

    public BitmapSaveCallback(WallpaperService.WallpaperEngine wallpaperEngine, Trace trace, String cacheKey) {
        this.engine = wallpaperEngine;
        this.trace = trace;
        this.cacheKey = cacheKey;
    }

    @Override
    public final void onValue(Object value) {
        WallpaperService.WallpaperEngine wallpaperEngine = this.engine;
        // The value is assumed to be a Bitmap; any other type throws ClassCastException here.
        Bitmap bitmap = (Bitmap) value;
        Log.v("WallpaperService", "Bitmap Callback");
        trace.stop();
        // Records the current time in epoch milliseconds under this key.
        wallpaperEngine.lastUsedDates.put(cacheKey, Calendar.getInstance().getTime().getTime());
        wallpaperEngine.service.wallpaperBitmap = bitmap;
        wallpaperEngine.updateColors();
        // The redraw runs later on the handler's thread and reads the wallpaperBitmap set above.
        wallpaperEngine.handler.post(wallpaperEngine.redrawTask);
        Context context = wallpaperEngine.service.getApplicationContext();
        // Cache the cover as a PNG named after its image URI
        File file = new File(context.getCacheDir(), cacheKey + ".png");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (FileNotFoundException e) {
            Log.e("Utils", "Couldn't write " + file.toString() + ". Path might be protected. Printing StackTrace.");
            e.printStackTrace();
        } finally {
            // The stream is still null when opening the file failed, so only a stream that was
            // opened gets closed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
