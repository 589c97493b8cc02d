/*
 * Pairs each outgoing call with its later reply. requestFuture and requestPending give every call
 * a fresh RequestId from RequestRegistry and send it through the session. Each returns a result
 * that the Subscriber callbacks complete when the matching reply arrives. Calls stay in
 * registry.requests until answered, subscriptions stay in registry.subscriptions, and
 * subscriptionOwners links the app's SubscriptionId back to the request that asked. A failed send
 * completes the result with its error at once; goodbye and abort go through end to
 * ConnectionReset.
 */
package app.remote.core;

import app.remote.api.EmptyHolder;
import app.remote.api.Subscriber;
import app.remote.connect.ConnectionReset;
import app.remote.connect.error.ConnectionAbortedException;
import app.remote.data.DataException;
import app.remote.data.ObjectParser;
import app.remote.error.ApiException;
import app.remote.error.detail.DetailedApiException;
import app.remote.ids.RequestId;
import app.remote.ids.SubscriptionId;
import app.remote.proxy.RemoteConnection;
import app.remote.proxy.VoidResult;

/**
 * The RemoteApi that talks to the Spotify app. Requests (48) and subscriptions (32) go out
 * through RemoteSession.sendMessage and are tracked in RequestRegistry; the replies come back
 * through SubscriberRegistry, where this client is registered as a Subscriber.
 */
public class RemoteClient implements RemoteApi, Subscriber {

    public final RemoteSession session;
    public final RequestRegistry registry;
    /**
     * Completed when the Spotify app welcomes the hello.
     */
    public final VoidResult welcome = new VoidResult();

    public RemoteClient(RemoteSession session, RequestRegistry registry) {
        this.session = session;
        this.registry = registry;
        // Registering in the constructor routes replies here from the first message on.
        session.dispatcher.subscribers.add(this);
    }

    /**
     * Called when the connection ends (ConnectionReset): open requests fail with
     * ConnectionAbortedException and subscriptions are forgotten, so no later message reaches them.
     */
    @Override
    public void disconnect() {
        // Each entry is removed before it is failed, so only requests still present get
        // ConnectionAbortedException and a late reply finds nothing.
        for (RequestId id : registry.requests.keySet()) {
            RequestRegistry.PendingRequest<?> request = registry.requests.remove(id);
            if (request != null) {
                request.result.setError(new ConnectionAbortedException());
            }
        }
        // Pending subscriptions are dropped without an error, unlike requests.
        registry.subscriptions.clear();
        registry.subscriptionOwners.clear();
    }

    @Override
    public <T> PendingResult<T> requestPending(String uri, Class<T> responseType) {
        // Calls and subscriptions draw ids from the same counter, so within one registry no two of
        // them share an id.
        RequestId id = new RequestId(registry.nextId.getAndIncrement());
        PendingResult<T> result = new PendingResult<>(id, this);
        // Registered before sending, so a reply dispatched right after the send already finds its
        // entry.
        registry.subscriptions.put(id, new RequestRegistry.PendingSubscription<>(id, result, responseType));
        try {
            // Subscribe layout: type 32, the request id, an empty holder, then the URI.
            session.sendMessage(new Object[]{32, id.value, EmptyHolder.EMPTY, uri});
        } catch (ApiException e) {
            // A failed send removes the entry and fails the result, so the caller sees the error
            // through the result rather than as an exception.
            registry.subscriptions.remove(id);
            result.setError(e);
        }
        return result;
    }

    @Override
    public <T> ResultFuture<T> requestFuture(String uri, Object args, Class<T> responseType) {
        RequestRegistry.PendingRequest<T> request = registry.createRequest(responseType);
        try {
            // Call layout: type 48, the request id, an empty holder, the URI and the arguments; a
            // failed send removes that id from registry.requests.
            session.sendMessage(new Object[]{48, request.id.value, EmptyHolder.EMPTY, uri, args});
        } catch (ApiException e) {
            registry.requests.remove(request.id);
            request.result.setError(e);
        }
        return request.result;
    }

    @Override
    public void onSubscriptionEvent(SubscriptionId id, int topic, ObjectParser event) {
        RequestRegistry.PendingSubscription<?> subscription = registry.findSubscription(id);
        if (subscription != null) {
            // Events for a subscription that is not found are dropped.
            deliver(subscription, event);
        }
    }

    public static <T> void deliver(RequestRegistry.PendingSubscription<T> subscription, ObjectParser event) {
        try {
            // Each event completes the same pending result again with a fresh SuccessResult; an
            // event that does not parse into the asked type sets an error instead.
            subscription.pending.setResult(new SuccessResult<>(event.parse(subscription.type)));
        } catch (DataException e) {
            subscription.pending.setError(e);
        }
    }

    /**
     * The app's answer to a subscribe: its subscription id, owned by the request that asked.
     */
    @Override
    public void onSubscribed(RequestId requestId, SubscriptionId id) {
        // A subscription id that arrives for a request no longer waiting is not recorded.
        if (registry.subscriptions.containsKey(requestId)) {
            registry.subscriptionOwners.put(id, requestId);
        }
    }

    @Override
    public void onRequestResult(RequestId id, ObjectParser result, ObjectParser args, ObjectParser extras) {
        // Removed before delivery, so a repeated reply for the same id is ignored.
        RequestRegistry.PendingRequest<?> request = registry.requests.remove(id);
        if (request != null) {
            request.deliver(result);
        }
    }

    /**
     * The welcome.
     */
    @Override
    public void onWelcome(int session, ObjectParser details) {
        // The session number and details are not used; welcome completes with null.
        welcome.setResult(new SuccessResult<>(null));
    }

    /**
     * A goodbye from the app ends the connection.
     */
    @Override
    public void onGoodbye(ObjectParser details, String reason) {
        end(reason);
    }

    /**
     * An abort from the app ends the connection.
     */
    @Override
    public void onAbort(ObjectParser details, String reason) {
        end(reason);
    }

    public void end(String reason) {
        Logging.logger.info("Spotify App ended the connection: %s", reason);
        // The session's connection is cast to RemoteConnection; with no reset set, the end is only
        // logged.
        ConnectionReset reset = ((RemoteConnection) session.connection).reset;
        if (reset != null) {
            reset.abort();
        }
    }

    /**
     * An error reply to a call.
     */
    @Override
    public void onCallError(RequestId id, ObjectParser details, String error) {
        RequestRegistry.PendingRequest<?> request = registry.requests.remove(id);
        if (request != null) {
            request.result.setError(new DetailedApiException(error, detail(details)));
        }
    }

    /**
     * An error reply to a subscribe.
     */
    @Override
    public void onSubscribeError(RequestId id, ObjectParser details, String error) {
        // A failed subscribe is removed, so later events for it find nothing.
        RequestRegistry.PendingSubscription<?> subscription = registry.subscriptions.remove(id);
        if (subscription != null) {
            subscription.pending.setError(new DetailedApiException(error, detail(details)));
        }
    }

    /**
     * An error reply to an unsubscribe: nothing waits on it.
     */
    @Override
    public void onUnsubscribeError(RequestId id, ObjectParser details, String error) {
        Logging.logger.info("Unsubscribe failed: %s", error);
    }

    /**
     * The error's details are the app's message; anything else gives none.
     */
    public static String detail(ObjectParser args) {
        // A details field that is not a string gives null rather than an error.
        try {
            return args.parse(String.class);
        } catch (DataException e) {
            return null;
        }
    }
}
