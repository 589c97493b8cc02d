package app.remote.ids;

import java.util.Locale;

/**
 * Identify a request.
 */
public class RequestId {

	/**
	 * Id used when no request was created.
	 */
	public static final RequestId INVALID = new RequestId(-1);

	/**
	 * The actual id.
	 */
	public final int value;

	/**
	 * Create a request id.
	 *
	 * @param value The value.
	 */
	public RequestId(int value) {
		this.value = value;
	}

	/**
	 * Equality rests only on value, so any id built with -1 equals INVALID.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof RequestId)) {
			// instanceof also rejects null here.
			return false;
		} else {
			RequestId other = (RequestId) obj;
			return this.value == other.value;
		}
	}

	@Override
	public int hashCode() {
		// The value itself is the hash, matching equals.
		return value;
	}

	/**
	 * Utility method to return a string representation of the object
	 *
	 * @return String representation of the request
	 */
	@Override
	public String toString() {
		// Locale.US keeps the digits ASCII whatever the device locale, for example RequestId{-1}
		// for INVALID.
		return String.format(Locale.US, "RequestId{%d}", value);
	}
}
