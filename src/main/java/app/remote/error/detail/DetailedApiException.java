/*
 * ApiException that carries an extra detail string kept separate from the message.
 */
package app.remote.error.detail;

import app.remote.error.ApiException;

public class DetailedApiException extends ApiException {
	public final String detail;

	public DetailedApiException(String message, String detail) {
		super(message);
		this.detail = detail;
	}
}
