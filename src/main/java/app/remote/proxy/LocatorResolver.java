/*
 * Maps a context to a package name, or to null when none is found.
 */
package app.remote.proxy;

import android.content.Context;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface LocatorResolver {

  @Nullable
  String resolvePackage(@Nonnull Context context);
}
