/*
 * Tracks outstanding requests and subscriptions in concurrent maps keyed by RequestId.
 * createRequest takes the next id from an atomic counter, pairs it with a fresh ResultFuture and
 * registers the pair. A response found with findRequest is delivered by parsing its data into the
 * requested type. A subscription is found in two steps: from SubscriptionId to the owning
 * RequestId, then to the PendingSubscription.
 */
package app.remote.core;

import app.remote.data.ObjectParser;
import app.remote.ids.RequestId;
import app.remote.ids.SubscriptionId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

public class RequestRegistry {

    public final Map<RequestId, PendingRequest<?>> requests = new ConcurrentHashMap<>();
    public final Map<RequestId, PendingSubscription<?>> subscriptions = new ConcurrentHashMap<>();
    /**
     * Starts at 0 and is shared by every createRequest call, so concurrent callers get distinct
     * ids. Past Integer.MAX_VALUE it wraps to negative values.
     */
    public final AtomicInteger nextId = new AtomicInteger(0);
    public final Map<SubscriptionId, RequestId> subscriptionOwners = new ConcurrentHashMap<>();

    public <T> PendingRequest<T> createRequest(Class<T> type) {

        int id = nextId.getAndIncrement();
        RequestId requestId = new RequestId(id);

        ResultFuture<T> resultFuture = new ResultFuture<>(requestId);
        PendingRequest<T> request = new PendingRequest<>(requestId, resultFuture, type);

        requests.put(request.id, request);

        return request;
    }

    public PendingRequest<?> findRequest(RequestId id) {
        return requests.get(id);
    }

    @Nullable
    public PendingSubscription<?> findSubscription(SubscriptionId id) {
        RequestId owner = subscriptionOwners.get(id);
        // Returns null when the subscription id has no owner, or when the owner has no
        // PendingSubscription entry.
        return owner != null ? subscriptions.get(owner) : null;
    }

    public static class PendingRequest<T> {

        public final RequestId id;
        public final Class<T> type;
        public final ResultFuture<T> result;

        public PendingRequest(RequestId id, ResultFuture<T> result, Class<T> type) {
            this.type = type;
            this.id = id;
            this.result = result;
        }

        public void deliver(ObjectParser data) {

            try {
                // Any exception from parsing, or from setResult, is handed to setError. That
                // includes one thrown by the future's callback.
                T value = data.parse(type);

                Result<T> success = new SuccessResult<>(value);
                result.setResult(success);

            } catch (Exception e) {
                result.setError(e);
            }
        }

        /**
         * Hash and equality use only the request id, so two entries with the same id match
         * whatever their type or future. PendingSubscription follows the same rule.
         */
        @Override
        public int hashCode() {
            return id.value;
        }

        @Override
        public boolean equals(Object obj) {

            if (obj instanceof PendingRequest) {
                return id.equals(((PendingRequest) obj).id);
            } else {
                return false;
            }
        }
    }

    public static class PendingSubscription<T> {

        public final PendingResult<T> pending;
        public final Class<T> type;
        public final RequestId id;

        public PendingSubscription(RequestId id, PendingResult<T> pending, Class<T> type) {
            this.type = type;
            this.id = id;
            this.pending = pending;
        }

        @Override
        public int hashCode() {
            return id.value;
        }

        @Override
        public boolean equals(Object obj) {

            if (obj instanceof PendingSubscription) {
                return id.equals(((PendingSubscription) obj).id);
            } else {
                return false;
            }
        }

    }
}
