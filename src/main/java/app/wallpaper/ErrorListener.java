package app.wallpaper;

import android.util.Log;

import app.remote.connect.ConnectionCallbacks;

import com.qualano.goodnightspotify.WallpaperService;

/**
 * A connection error is logged, wallpaperDirty is cleared and a redraw is posted. wallpaperBitmap is left
 * as it is.
 */
public class ErrorListener implements ConnectionCallbacks.ConnectListener {

    public final WallpaperService.WallpaperEngine wallpaper;

    public ErrorListener(WallpaperService.WallpaperEngine wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void onError(Throwable e) {
        Log.e("WallpaperService", e.getMessage(), e);
        wallpaper.service.wallpaperDirty = false;
        wallpaper.handler.post(wallpaper.redrawTask);
    }
}
