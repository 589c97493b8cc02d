/*
 * Finds the Spotify package name by loading a locator class through reflection, preferring the
 * debug locator over the release one. A class that is missing or unusable counts as absent.
 */
package app.remote.proxy;

import android.content.Context;

import app.remote.connect.error.SpotifyNotFoundException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AppLocator {

  @Nullable
  public String locate(@Nonnull Context context) throws SpotifyNotFoundException {

    LocatorResolver debugLocator = instantiateLocator("com.spotify.android.appremote.internal.DebugSpotifyLocator");
    // A present debug locator decides alone, even when it returns null, and the release locator is
    // not tried.
    if (debugLocator != null) {
      return debugLocator.resolvePackage(context);
    }

    LocatorResolver releaseLocator = instantiateLocator("com.spotify.android.appremote.internal.ReleaseSpotifyLocator");
    // With neither class loadable, lookup fails with an exception rather than returning null.
    if (releaseLocator == null) {
      throw new SpotifyNotFoundException();
    }
    return releaseLocator.resolvePackage(context);
  }

  @Nullable
  public static LocatorResolver instantiateLocator(String className) {

    try {
      Class<?> klass = Class.forName(className);
      // A class that exists but doesn't implement LocatorResolver is treated like a missing one,
      // and so is one without a public no-argument constructor.
      if (LocatorResolver.class.isAssignableFrom(klass)) {
        Constructor<?> constructor = klass.getConstructor();
        Object instance = constructor.newInstance();
        return (LocatorResolver) instance;
      } else {
        return null;
      }
    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
             InstantiationException | InvocationTargetException ignored) {
      return null;
    }
  }
}
