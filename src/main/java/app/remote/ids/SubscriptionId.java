package app.remote.ids;

import java.util.Locale;

/**
 * Identifies a subscription.
 */
public class SubscriptionId {

	/**
	 * Id used when no subscription has been made.
	 */
	public static final SubscriptionId INVALID = new SubscriptionId(-1);

	/**
	 * The actual id.
	 */
	public final int value;

	/**
	 * Create the SubscriptionId.
	 *
	 * @param value The subscription id.
	 */
	public SubscriptionId(int value) {
		this.value = value;
	}

	/**
	 * Equality rests only on value, so any id built with -1 equals SubscriptionId.INVALID.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof SubscriptionId)) {
			// instanceof also rejects null here.
			return false;
		} else {
			SubscriptionId other = (SubscriptionId) obj;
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
	 * @return String representation of the subscription
	 */
	@Override
	public String toString() {
		// Locale.US keeps the digits ASCII on every device, for example SubscriptionId{-1} for
		// INVALID.
		return String.format(Locale.US, "SubscriptionId{%d}", value);
	}
}
