/*
 * Handles the user status reply that connect requests after the welcome. When the user is logged
 * in, it stores the remote on the wallpaper service and subscribes to player state, feeding
 * updates to a MusicStateListener. Otherwise it reports NotLoggedInException to the listener.
 */
package app.remote.connect;

import android.util.Log;

import app.remote.connect.error.NotLoggedInException;
import app.remote.core.Logging;
import app.remote.core.PendingResult;
import app.wallpaper.ErrorListener;
import app.wallpaper.MusicStateListener;

import com.qualano.goodnightspotify.WallpaperService;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.UserStatus;

public final class SessionStatusListener implements PendingResult.PendingCallback {

    public final ConnectionCallbacks.ConnectListener listener;
    public final SpotifyAppRemote connection;

    public SessionStatusListener(ConnectionCallbacks.ConnectListener callback, SpotifyAppRemote context) {
        this.listener = callback;
        this.connection = context;
    }

    @Override
    public final void onValue(Object result) {
        // The pending result must deliver a UserStatus, or this cast throws.
        UserStatus status = (UserStatus) result;
        Logging.logger.debug("LoggedIn:%s", status.isLoggedIn());
        if (status.isLoggedIn()) {
            // The listener must be an ErrorListener; any other ConnectListener makes this cast
            // throw ClassCastException.
            ErrorListener errorListener = (ErrorListener) this.listener;
            // Stored before the request below, which reaches the connector through this same
            // service field.
            errorListener.wallpaper.service.appRemote = connection;
            Log.i("WallpaperService", "Connected! Yay!");
            WallpaperService.WallpaperEngine engine = errorListener.wallpaper;
            Log.i("WallpaperService", "Subscribing to Player State");
            PendingResult playerState = engine.service.appRemote.registry.connector.requestPending("com.spotify.player_state", PlayerState.class);
            // The callback is attached before the first event is dispatched on this thread.
            playerState.callback = new MusicStateListener(engine);
        } else {
            this.listener.onError(new NotLoggedInException("The user must go to the Spotify and log-in", new Throwable("The user must go to the Spotify and log-in")));
        }


    }


}
