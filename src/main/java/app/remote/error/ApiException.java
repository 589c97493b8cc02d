/*
 * Checked API failure exception whose constructors mirror Exception's: message, cause, both or
 * neither.
 */
package app.remote.error;

public class ApiException extends Exception {
	public ApiException() {
	}

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApiException(Throwable cause) {
		super(cause);
	}
}
