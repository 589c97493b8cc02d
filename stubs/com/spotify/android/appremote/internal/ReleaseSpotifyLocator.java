// Stand-in for the Spotify SDK's release locator: finds the installed Spotify app.
package com.spotify.android.appremote.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import app.remote.proxy.LocatorResolver;

public class ReleaseSpotifyLocator implements LocatorResolver {

    @Override
    public String resolvePackage(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.spotify.music", 0);
            return "com.spotify.music";
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
