/*
 * Checked exception that wraps a data-layer failure as its cause.
 */
package app.remote.data;

public class DataException extends Exception {
	public DataException(Throwable cause) {
		super(cause);
	}
}
