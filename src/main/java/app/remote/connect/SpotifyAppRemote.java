package app.remote.connect;

import app.remote.core.Logging;
import app.remote.core.RemoteApi;
import app.remote.core.Tagged;
import app.remote.proxy.AndroidLogger;
import app.remote.proxy.AppLocator;
import app.remote.proxy.CallbackHolder;
import app.remote.proxy.ConnectionHolder;
import app.remote.proxy.ConnectionHolder2;
import app.remote.proxy.ConnectionLock;
import app.remote.proxy.SubscriptionHolder;

/**
 * One connection to the Spotify app, together with the parts that send requests and dispatch
 * callbacks.
 */
public class SpotifyAppRemote implements ConnectionContext {

    public final RemoteApi connector;
    public final ConnectionHolder registry;
    public final RemoteSession sessionSupplier;
    public final ConnectionHolder2 subscriber;
    public final Tagged dispatcher;
    public static final ConnectionCallbacks setup;
    public static final AppLocator locator;
    /**
     * Volatile, so a change made on one thread is seen by ConnectionStatus checks on another. It
     * starts false.
     */
    public volatile boolean connected;

    static {
        locator = new AppLocator();
        ConnectionLock lock = new ConnectionLock();
        setup = new ConnectionSetup(locator, lock);
        AndroidLogger logger = new AndroidLogger();
        Logging.logger = logger;
        Logging.conditionalLogger = logger;
    }

    public SpotifyAppRemote(RemoteApi connector, ConnectionHolder holder, RemoteSession supplier,
                     ConnectionHolder2 holder2, SubscriptionHolder holder3,
                     CallbackHolder holder4, Tagged dispatcher) {
        this.connector = connector;
        this.registry = holder;
        this.sessionSupplier = supplier;
        this.subscriber = holder2;
        this.dispatcher = dispatcher;
    }
}
