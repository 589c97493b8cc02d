/*
 * Sends each incoming message to every registered Subscriber, choosing the callback from the
 * integer at field 0. Each message type has its own field layout, which its case reads through
 * MessageReader. Subscribers may be added or removed during dispatch, because the concurrent set's
 * iterator never throws ConcurrentModificationException.
 */
package app.remote.core;

import app.remote.api.MessageReader;
import app.remote.api.Subscriber;
import app.remote.ids.RequestId;
import app.remote.ids.SubscriptionId;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of subscribers that dispatches incoming messages to them.
 */
public class SubscriberRegistry {

    // Concurrent set of subscribers
    public final Set<Subscriber> subscribers = Collections.newSetFromMap(new ConcurrentHashMap<Subscriber, Boolean>());

    // Field 0 holds the message type; returns false for unknown types
    public boolean dispatch(MessageReader message) {

        final int type = message.readInt(0);

        switch (type) {
            case 50:
                // Fields are read again for each subscriber. With no subscribers, nothing past
                // field 0 is read, yet the method still returns true.
                for (Subscriber sub : subscribers) {
                    int requestId = message.readInt(1);
                    // Field 1 is the request id. Fields 2, 3 and 4 are passed unparsed as result,
                    // args and extras.
                    sub.onRequestResult(new RequestId(requestId), message.readValue(2), message.readValue(3), message.readValue(4));
                }
                break;

            case 2:
                for (Subscriber sub : subscribers) {
                    int session = message.readInt(1);
                    sub.onWelcome(session, message.readValue(2));
                }
                break;

            case 36:
                for (Subscriber sub : subscribers) {
                    int subscription = message.readInt(1);
                    int topic = message.readInt(2);
                    // Fields 3 and 4 are skipped; the event payload comes from field 5.
                    sub.onSubscriptionEvent(new SubscriptionId(subscription), topic, message.readValue(5));
                }
                break;

            case 3:
                for (Subscriber sub : subscribers) {
                    sub.onAbort(message.readValue(1), message.readString(2));
                }
                break;

            case 8:
                for (Subscriber sub : subscribers) {
                    // Field 1 picks the handler: 32 goes to onSubscribeError, 34 to
                    // onUnsubscribeError and 48 to onCallError. Each gets the id, details and
                    // error text from fields 2, 3 and 4.
                    int field = message.readInt(1);
                    switch (field) {
                        case 32:
                            int id = message.readInt(2);
                            sub.onSubscribeError(new RequestId(id), message.readValue(3), message.readString(4));
                            break;

                        case 34:
                            id = message.readInt(2);
                            sub.onUnsubscribeError(new RequestId(id), message.readValue(3), message.readString(4));
                            break;

                        case 48:
                            id = message.readInt(2);
                            sub.onCallError(new RequestId(id), message.readValue(3), message.readString(4));
                            break;

                        // Any other value in field 1 calls nothing, and dispatch still returns
                        // true.
                        default:
                            //Ignored
                    }
                }
                break;

            case 6:
                for (Subscriber sub : subscribers) {
                    sub.onGoodbye(message.readValue(1), message.readString(2));
                }
                break;

            case 33:
                for (Subscriber sub : subscribers) {
                    // Field 1 holds the request id and field 2 the subscription id, each wrapped
                    // in its id type.
                    int requestId = message.readInt(1);
                    int subscription = message.readInt(2);
                    sub.onSubscribed(new RequestId(requestId), new SubscriptionId(subscription));
                }
                break;

            default:
                return false;
        }

        return true;
    }
}
