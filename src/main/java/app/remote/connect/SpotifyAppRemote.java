/*
 * Connects to the Spotify app by binding to its Android service. A static initializer builds the
 * shared locator, lock and logger once. Under that lock, connect finds the package, assembles a
 * Gson-backed session, client and guarded API, creates the remote, and binds. The welcome callback
 * sets connected and requests user status for SessionStatusListener. Teardown through
 * ConnectionReset or disconnect clears the flag, disconnects the connector and clears the cleaner,
 * in that order.
 */
package app.remote.connect;

import android.content.Context;
import android.content.Intent;

import app.remote.connect.error.ServiceFailure;
import app.remote.connect.error.SpotifyNotFoundException;
import app.remote.core.ConnectionBuilder;
import app.remote.core.Logging;
import app.remote.core.PendingResult;
import app.remote.core.RemoteClient;
import app.remote.core.RequestRegistry;
import app.remote.core.RemoteApi;
import app.remote.core.Tagged;
import app.remote.proxy.AndroidLogger;
import app.remote.proxy.AppLocator;
import app.remote.proxy.CallbackHolder;
import app.remote.proxy.ConnectionHolder;
import app.remote.proxy.ConnectionCleaner;
import app.remote.proxy.ConnectionLock;
import app.remote.proxy.ConnectionStatus;
import app.remote.proxy.GuardedRemote;
import app.remote.proxy.ImageApiHolder;
import app.remote.proxy.RemoteConnection;
import app.remote.proxy.RemoteSessionAdapter;
import app.remote.proxy.SubscriptionHolder;

import app.remote.data.gson.GsonDataSource;

import com.google.gson.GsonBuilder;
import com.spotify.protocol.types.ImageUri;
import com.spotify.protocol.types.UserStatus;

public class SpotifyAppRemote implements ConnectionContext {

    public final RemoteApi connector;
    public final ConnectionHolder registry;
    public final RemoteSession sessionSupplier;
    public final ImageApiHolder images;
    public final Tagged cleaner;
    public static final ConnectionCallbacks setup;
    public static final AppLocator locator;
    /**
     * Volatile so a write from the welcome callback is seen by ConnectionStatus checks and
     * disconnect calls on any thread.
     */
    public volatile boolean connected;
    public static final String SERVICE_ACTION = "com.spotify.app.remote.CONNECT";
    public static final String USER_STATUS = "com.spotify.user_status";

    static {
        // Runs once per class load, so every connect call shares this locator and lock, and
        // logging goes to Android's Log before any connection starts.
        locator = new AppLocator();
        ConnectionLock lock = new ConnectionLock();
        setup = new ConnectionSetup(locator, lock);
        AndroidLogger logger = new AndroidLogger();
        Logging.logger = logger;
        Logging.conditionalLogger = logger;
    }

    public SpotifyAppRemote(RemoteApi connector, ConnectionHolder holder, RemoteSession supplier,
                     ImageApiHolder images, SubscriptionHolder holder3,
                     CallbackHolder holder4, Tagged cleaner) {
        this.connector = connector;
        this.registry = holder;
        this.sessionSupplier = supplier;
        this.images = images;
        this.cleaner = cleaner;
    }

    /**
     * Binds to the Spotify app's service and, once it welcomes the hello, marks the remote
     * connected and subscribes to the user status, which SessionStatusListener handles. Every
     * error goes to listener.onError.
     */
    public static void connect(Context context, ConnectionCallbacks.ConnectListener listener) {
        ConnectionSetup connectionSetup = (ConnectionSetup) setup;
        // Serializes concurrent connect calls while each builds its objects and starts binding.
        synchronized (connectionSetup.lock) {
            String packageName;
            // A thrown SpotifyNotFoundException (no locator class) and a null package (nothing
            // found) both end with the same error at the listener.
            try {
                packageName = connectionSetup.locator.locate(context);
            } catch (SpotifyNotFoundException e) {
                listener.onError(e);
                return;
            }
            if (packageName == null) {
                listener.onError(new SpotifyNotFoundException());
                return;
            }
            // Byte arrays and ImageUri values are converted by these adapters rather than by
            // Gson's defaults.
            GsonDataSource dataSource = new GsonDataSource(new GsonBuilder()
                    .registerTypeAdapter(byte[].class, new GsonDataSource.ByteArrayTypeAdapter())
                    .registerTypeAdapter(ImageUri.class, new GsonDataSource.ImageUriTypeAdapter())
                    .create());
            RemoteConnection connection = new RemoteConnection();
            // The session identifies the calling app by its own package name.
            app.remote.core.RemoteSession session = new app.remote.core.RemoteSession(
                    new ConnectionBuilder(context.getPackageName()).build(), dataSource, connection);
            RemoteClient client = new RemoteClient(session, new RequestRegistry());
            GuardedRemote api = new GuardedRemote(client);
            ConnectTask task = new ConnectTask(connectionSetup, new ConnectionCleaner(context, connection), listener);
            SpotifyAppRemote remote = new SpotifyAppRemote(api, new ConnectionHolder(api), new RemoteSessionAdapter(api),
                    new ImageApiHolder(api), new SubscriptionHolder(api), new CallbackHolder(api), task.connection);
            // The check is tied to remote.connected, which stays false until the welcome below.
            api.checks.add(new ConnectionStatus(remote));
            // The connection keeps a ConnectionReset so it can abort this remote and tell the same
            // listener.
            connection.reset = new ConnectionReset(remote, task.listener);
            client.welcome.setCallback(welcomed -> {
                // Set before the request, so the ConnectionStatus check sees the remote as
                // connected when user status is requested.
                remote.connected = true;
                PendingResult<UserStatus> status = remote.registry.connector.requestPending(USER_STATUS, UserStatus.class);
                // Failures of the status request go straight to the listener; a reply goes to
                // SessionStatusListener.
                status.setErrorCallback(new ErrorForwarder(task.listener));
                status.callback = new SessionStatusListener(task.listener, remote);
            });
            Intent intent = new Intent(SERVICE_ACTION).setPackage(packageName);
            // bindService returns false when the service can't be bound; the cleaner is then
            // cleared before ServiceFailure is reported.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                task.connection.clear();
                task.listener.onError(new ServiceFailure("Couldn't bind to the Spotify app", null));
            }
        }
    }

    /**
     * Ends the connection without telling the listener; open requests fail. Null does nothing.
     */
    public static void disconnect(SpotifyAppRemote remote) {
        // Same steps and order as ConnectionReset.abort: flag off, connector closed, cleaner
        // cleared.
        if (remote != null) {
            remote.connected = false;
            remote.connector.disconnect();
            ((ConnectionCleaner) remote.cleaner).clear();
        }
    }
}
