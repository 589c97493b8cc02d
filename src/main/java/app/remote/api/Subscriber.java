/*
 * Callbacks that SubscriberRegistry.dispatch calls, one method per incoming message kind. Ids
 * arrive already wrapped as RequestId or SubscriptionId, and payload fields come as unparsed
 * ObjectParser values, with reason or error text beside them.
 */
package app.remote.api;

import app.remote.data.ObjectParser;
import app.remote.ids.RequestId;
import app.remote.ids.SubscriptionId;

public interface Subscriber {

    void onSubscriptionEvent(SubscriptionId id, int topic, ObjectParser event);

    void onSubscribed(RequestId requestId, SubscriptionId id);

    void onRequestResult(RequestId id, ObjectParser result, ObjectParser args, ObjectParser extras);

    void onWelcome(int session, ObjectParser details);

    void onGoodbye(ObjectParser details, String reason);

    void onAbort(ObjectParser details, String reason);

    void onCallError(RequestId id, ObjectParser details, String error);

    void onSubscribeError(RequestId id, ObjectParser details, String error);

    void onUnsubscribeError(RequestId id, ObjectParser details, String error);
}
