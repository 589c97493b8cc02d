/*
 * Sends library log output to Android's Log under one tag. Info and error messages are formatted
 * and written, while debug, warn and conditional messages are discarded. SpotifyAppRemote's static
 * setup installs one instance as both loggers.
 */
package app.remote.proxy;

import android.util.Log;

import app.remote.core.Logging;

import com.google.errorprone.annotations.FormatMethod;

public class AndroidLogger implements Logging.Logger, Logging.ConditionalLogger {

  public AndroidLogger() {
  }

  @Override
  @FormatMethod
  public void debug(String message, Object... args) {
  }

  @Override
  @FormatMethod
  public void info(String message, Object... args) {

    // String.format throws IllegalFormatException if the pattern and arguments don't match.
    String msg = String.format(message, args);
    Log.i("SPOTIFY_APP_REMOTE", msg);
  }

  @Override
  @FormatMethod
  public void warn(Throwable t, String message, Object... args) {
  }

  @Override
  @FormatMethod
  public void error(Throwable t, String message, Object... args) {
    String msg = String.format(message, args);
    Log.e("SPOTIFY_APP_REMOTE", msg, t);

  }

  @Override
  public void logConditional(boolean condition, String msg) {
  }
}
