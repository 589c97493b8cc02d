/*
 * Messageless ApiException reported when no Spotify package can be located.
 */
package app.remote.connect.error;

import app.remote.error.ApiException;

public class SpotifyNotFoundException extends ApiException {

}
