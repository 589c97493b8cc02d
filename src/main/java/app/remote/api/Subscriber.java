package app.remote.api;

import app.remote.data.ObjectParser;
import app.remote.ids.RequestId;
import app.remote.ids.SubscriptionId;

/**
 * Receives messages decoded by SubscriberRegistry.dispatch. Each method matches one message type
 * or sub-type, and the field positions come from that dispatcher.
 */
public interface Subscriber {

    void onSubscriptionEvent(SubscriptionId id, int topic, ObjectParser event);

    void onSubscriptionEnd(RequestId requestId, SubscriptionId id);

    void onRequestResult(RequestId id, ObjectParser result, ObjectParser args, ObjectParser extras);

    void onEvent(int topic, ObjectParser data);

    void onTypedEvent(ObjectParser data, String clazz);

    void onStringEvent(ObjectParser data, String string);

    void onStringResult(RequestId id, ObjectParser args, String string);

    void onRequestStringA(RequestId id, ObjectParser args, String string);

    void onRequestStringB(RequestId id, ObjectParser args, String string);
}
