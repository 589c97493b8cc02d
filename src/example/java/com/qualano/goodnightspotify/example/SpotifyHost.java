/*
 * Makes the Robolectric device report com.spotify.music as installed and answer its app-remote
 * bind with the binder of a SpotifyAppStandIn; install is called once, before the app binds.
 */
package com.qualano.goodnightspotify.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import app.remote.connect.SpotifyAppRemote;

import com.spotify.music.SpotifyAppStandIn;

/**
 * Puts the Spotify app stand-in on the Robolectric device: the package com.spotify.music is
 * installed, and binding the app-remote service reaches the stand-in.
 */
public final class SpotifyHost {

    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.spotify.music";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Action and package must both match for a bind to be routed here.
        Intent intent = new Intent(SpotifyAppRemote.SERVICE_ACTION).setPackage("com.spotify.music");
        // onBind runs once, here, so every later bind gets this same binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.spotify.music", SpotifyAppStandIn.class.getName()),
                new SpotifyAppStandIn().onBind(intent));
    }
}
