/*
 * Plain unit tests of the remote's core pieces: request ids and subscription lookup in
 * RequestRegistry, dispatch by message type in SubscriberRegistry, the ordered checks in
 * GuardedRemote, and how ResultFuture and PendingResult hand results to callbacks. Messages are
 * built from JSON arrays through GsonDataSource and MessageReader. Dynamic proxies stand in for
 * Subscriber and RemoteApi and record the methods called on them.
 */
package app.remote.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.remote.api.MessageReader;
import app.remote.api.Subscriber;
import app.remote.data.DataException;
import app.remote.data.ObjectParser;
import app.remote.data.gson.GsonDataSource;
import app.remote.ids.RequestId;
import app.remote.ids.SubscriptionId;
import app.remote.proxy.GuardedRemote;

import com.google.gson.Gson;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RemoteRulesTest {

    static MessageReader message(String json) throws DataException {
        // The JSON is encoded as UTF-8 bytes and deserialised the same way an incoming message is.
        return new MessageReader(new GsonDataSource(new Gson()).deserialize(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void registryFindsRequestsAndOwnedSubscriptionsOnly() throws DataException {
        RequestRegistry registry = new RequestRegistry();
        RequestRegistry.PendingRequest<Integer> first = registry.createRequest(Integer.class);
        RequestRegistry.PendingRequest<Integer> second = registry.createRequest(Integer.class);
        // Request ids are handed out consecutively.
        assertEquals(first.id.value + 1, second.id.value);
        assertSame(second, registry.findRequest(second.id));

        SubscriptionId subscription = new SubscriptionId(7);
        // A subscription is found only when subscriptionOwners maps it to a request id and that id
        // also has a PendingSubscription; either entry alone yields null.
        assertNull(registry.findSubscription(subscription));
        registry.subscriptionOwners.put(subscription, first.id);
        assertNull(registry.findSubscription(subscription));
        registry.subscriptions.put(first.id, new RequestRegistry.PendingSubscription<>(first.id, null, Integer.class));
        assertSame(first.id, registry.findSubscription(subscription).id);

        // Delivering "x" to an Integer request fails its result with DataException instead of
        // throwing, while 5 succeeds.
        second.deliver(message("[\"x\"]").readValue(0));
        assertTrue(second.result.value.getError() instanceof DataException);
        first.deliver(message("[5]").readValue(0));
        assertEquals(Integer.valueOf(5), first.result.value.getValue());
    }

    @Test
    public void dispatchReadsEachTypeAtItsPositions() throws DataException {
        List<String> calls = new ArrayList<>();
        SubscriberRegistry registry = new SubscriberRegistry();
        // A message of type 50 with no subscribers still reports itself as dispatched.
        assertTrue(registry.dispatch(message("[50]")));
        registry.subscribers.add((Subscriber) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Subscriber.class}, (proxy, method, args) -> {
                    // A call without arguments has an int return type, so the handler returns 0
                    // there; returning null would make the proxy throw when unboxing.
                    if (args == null) {
                        return 0; // hashCode, for the subscriber set
                    }
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object arg : args) {
                        // ObjectParser arguments are parsed into plain objects so the recorded
                        // line shows their content.
                        call.append(' ').append(arg instanceof ObjectParser ? ((ObjectParser) arg).parse(Object.class) : arg);
                    }
                    calls.add(call.toString());
                    return null;
                }));
        // For type 36 the handler reads the subscription id 3, the number 9 and the last element,
        // skipping the strings between them. For type 8, 32 calls onSubscribeError, 48 calls
        // onCallError and 99 calls nothing, yet dispatch still returns true.
        assertTrue(registry.dispatch(message("[36,3,9,\"details\",\"args\",\"event\"]")));
        assertTrue(registry.dispatch(message("[8,32,5,\"detail\",\"error\"]")));
        assertTrue(registry.dispatch(message("[8,48,6,\"detail\",\"error\"]")));
        assertTrue(registry.dispatch(message("[8,99,6,\"detail\",\"error\"]")));
        assertTrue(registry.dispatch(message("[33,4,3]")));
        // Only an unknown type returns false.
        assertFalse(registry.dispatch(message("[99,1]")));
        assertEquals(List.of("onSubscriptionEvent SubscriptionId{3} 9 event",
                "onSubscribeError RequestId{5} detail error",
                "onCallError RequestId{6} detail error",
                "onSubscribed RequestId{4} SubscriptionId{3}"), calls);
    }

    static GuardedRemote.Check check(boolean ok, Throwable error) {
        // A fixed check whose isSuccessful and getError return the given values.
        return new GuardedRemote.Check() {
            @Override
            public boolean isSuccessful() {
                return ok;
            }

            @Override
            public Throwable getError() {
                return error;
            }
        };
    }

    @Test
    public void guardStopsAtFirstFailingCheck() {
        ResultFuture<String> delegated = new ResultFuture<>(RequestId.INVALID);
        List<String> calls = new ArrayList<>();
        GuardedRemote guarded = new GuardedRemote((RemoteApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RemoteApi.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return delegated;
                }));
        Throwable first = new Exception("first");
        // The checks run in order and the first failing one supplies the error, so "second" is
        // never returned. Both requestFuture and requestPending fail without calling the wrapped
        // RemoteApi.
        guarded.checks.add(check(true, null));
        guarded.checks.add(check(false, first));
        guarded.checks.add(check(false, new Exception("second")));

        assertSame(first, guarded.requestFuture("uri", null, String.class).value.getError());
        assertSame(first, guarded.requestPending("uri", String.class).value.getError());
        assertTrue(calls.isEmpty());

        // Removing index 1 twice drops both failing checks and leaves the passing one, so the call
        // reaches the wrapped API and its own future comes back.
        guarded.checks.remove(1);
        guarded.checks.remove(1);
        assertSame(delegated, guarded.requestFuture("uri", null, String.class));
        assertEquals(List.of("requestFuture"), calls);
    }

    @Test
    public void resultsReplayOnlyWhatTheirRulesSay() {
        List<Object> seen = new ArrayList<>();
        ResultFuture<String> future = new ResultFuture<>(RequestId.INVALID);
        // A ResultFuture keeps its result, so a callback set later still receives "late".
        future.setResult(new SuccessResult<>("late"));
        future.setCallback(seen::add);
        PendingResult<String> pending = new PendingResult<>(RequestId.INVALID, null);
        // PendingResult does not replay a result: "missed" is set before the callback and never
        // reaches it, but the error set before setErrorCallback is delivered.
        pending.setResult(new SuccessResult<>("missed"));
        pending.callback = seen::add;
        Throwable error = new Exception();
        pending.setError(error);
        pending.setErrorCallback(seen::add);
        assertEquals(List.of("late", error), seen);

        // Waiting 1 ms on a future with no result returns an unsuccessful result instead of
        // blocking or throwing.
        Result<String> timedOut = new ResultFuture<String>(RequestId.INVALID).awaitResult(1, TimeUnit.MILLISECONDS);
        assertFalse(timedOut.isSuccess());
    }
}
