/*
 * Handles a click by starting the system's change-live-wallpaper activity with WallpaperService
 * named as the component to show. The activity given at construction supplies the package for that
 * component and also starts the intent.
 */
package app.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.qualano.goodnightspotify.MainActivity;
import com.qualano.goodnightspotify.WallpaperService;

/**
 * Opens the system's live-wallpaper chooser on this app's WallpaperService.
 */
public final class WallpaperClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public WallpaperClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The ComponentName pairs the activity's package with the service class, so the extra
        // points at this app's own wallpaper.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, WallpaperService.class));
        activity.startActivity(intent);
    }
}
