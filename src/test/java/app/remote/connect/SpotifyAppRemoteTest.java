/*
 * Connects SpotifyAppRemote from the wallpaper service to SpotifyAppStandIn under Robolectric,
 * with the host package installed or not and the login state chosen per test. After connecting,
 * each test idles the main looper so posted callbacks run. It then checks the service's appRemote
 * and currentTrack and the errors recorded by an ErrorListener subclass. The cases are a logged-in
 * session with player state and image requests, no login, no installed app and a lost service
 * connection.
 */
package app.remote.connect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.remote.connect.error.ConnectionAbortedException;
import app.remote.connect.error.DisconnectedException;
import app.remote.connect.error.NotLoggedInException;
import app.remote.connect.error.SpotifyNotFoundException;
import app.remote.core.ResultFuture;
import app.remote.error.detail.DetailedApiException;
import app.wallpaper.ErrorListener;

import com.qualano.goodnightspotify.WallpaperService;
import com.qualano.goodnightspotify.example.SpotifyHost;
import com.spotify.music.SpotifyAppStandIn;
import com.spotify.protocol.types.Artist;
import com.spotify.protocol.types.Image;
import com.spotify.protocol.types.ImageIdentifier;
import com.spotify.protocol.types.ImageUri;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpotifyAppRemoteTest {

    /**
     * Every error the listener receives, in order; the tests expect either none or exactly one.
     */
    final List<Throwable> errors = new ArrayList<>();
    WallpaperService service;
    ErrorListener listener;

    @Before
    public void setUp() {
        // Its state is reached statically and so outlives each test instance; resetting it first
        // keeps the tests independent.
        SpotifyAppStandIn.reset();
        service = Robolectric.buildService(WallpaperService.class).create().get();
        // The engine is made directly, without onCreate, so it has no preferences or connection of
        // its own. The subclass records each error and then passes it on to the normal handling.
        listener = new ErrorListener((WallpaperService.WallpaperEngine) service.onCreateEngine()) {
            @Override
            public void onError(Throwable e) {
                errors.add(e);
                super.onError(e);
            }
        };
    }

    void connect(boolean installed, boolean loggedIn) {
        if (installed) {
            SpotifyHost.install(RuntimeEnvironment.getApplication());
        }
        SpotifyAppStandIn.setLoggedIn(loggedIn);
        SpotifyAppRemote.connect(service, listener);
        // Runs what connect queued on the main looper, so the outcome is known when connect
        // returns.
        shadowOf(getMainLooper()).idle();
    }

    ResultFuture<Image> getImage(String uri) {
        // Bypasses the wallpaper code and calls the remote's request API directly with the image
        // uri and the LARGE dimension.
        ResultFuture<Image> image = service.appRemote.images.api.requestFuture("com.spotify.get_image",
                new ImageIdentifier(uri, Image.Dimension.LARGE), Image.class);
        shadowOf(getMainLooper()).idle();
        return image;
    }

    @Test
    public void loggedInGetsPlayerStateAndImages() {
        SpotifyAppStandIn.putImage("spotify:image:known", new byte[]{1, 2, 3});
        connect(true, true);
        assertTrue(service.appRemote.connected);

        // A new player state is published; after idling, the service holds its track.
        SpotifyAppStandIn.setPlayerState(new PlayerState(
                new Track("Song", new Artist("Band"), new ImageUri("spotify:image:other")), false));
        shadowOf(getMainLooper()).idle();
        assertEquals("Song", service.currentTrack.name);

        assertArrayEquals(new byte[]{1, 2, 3}, getImage("spotify:image:known").value.getValue().imageData);
        ResultFuture<Image> unknown = getImage("spotify:image:unknown");
        // An unknown image fails only its own future with DetailedApiException, and the listener
        // is not told, as the empty errors list below shows.
        assertTrue(unknown.value.getError() instanceof DetailedApiException);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void notLoggedInReachesErrorListener() {
        connect(true, false);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof NotLoggedInException);
        // A failed login leaves appRemote null.
        assertNull(service.appRemote);
    }

    @Test
    public void spotifyNotInstalled() {
        connect(false, true);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof SpotifyNotFoundException);
    }

    @Test
    public void lostServiceAbortsAndGuardsRequests() {
        connect(true, true);
        // Calls onServiceDisconnected on the first bound connection. That reports exactly one
        // ConnectionAbortedException, and requests made afterwards fail with
        // DisconnectedException.
        shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof ConnectionAbortedException);
        assertTrue(getImage("spotify:image:known").value.getError() instanceof DisconnectedException);
    }
}
