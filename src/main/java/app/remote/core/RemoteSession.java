/*
 * Builds the client's hello details from a ConnectionConfig and sends serialized messages through
 * the Android Messenger pair held by a RemoteConnection. The constructor links itself into that
 * connection, so the connection passed in must be a RemoteConnection, or construction fails with
 * ClassCastException. sendMessage serializes the argument array, checks the connection state, and
 * only then hands the bytes to the outgoing messenger. Each message carries the incoming messenger
 * as replyTo.
 */
package app.remote.core;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import app.remote.connect.error.ConnectionAbortedException;
import app.remote.connect.error.DisconnectedException;
import app.remote.data.DataException;
import app.remote.data.DataSource;
import app.remote.error.ApiException;
import app.remote.proxy.RemoteConnection;

import com.spotify.protocol.types.Empty;
import com.spotify.protocol.types.HelloDetails;
import com.spotify.protocol.types.Info;
import com.spotify.protocol.types.Roles;

import java.util.Arrays;
import java.util.Map;

public class RemoteSession implements SessionTypes.Session {

    public final SessionTypes connection;
    public final SubscriberRegistry dispatcher;
    public final HelloDetails helloDetails;
    public final DataSource serializer;

    public RemoteSession(ConnectionConfig config, DataSource serializer, SessionTypes connection) {
        this.serializer = serializer;
        this.connection = connection;
        this.dispatcher = new SubscriberRegistry();

        // The first two role slots are null and the last two are set to Empty instances.
        final Roles roles = new Roles( null, null, new Empty(), new Empty());

        // From the config, only the features, client id, name, device id and package go into Info.
        // The remaining slots are null or zero.
        final Info clientInfo = new Info(1,
                config.features, config.clientId, config.clientName,
                null, config.deviceId, config.packageName, null, 0, 0, 0, 0);

        final Map<String, String> versions = config.extras;

        this.helloDetails = new HelloDetails(roles, clientInfo, config.scopes, config.token, versions);

        ((RemoteConnection) connection).session = this;
    }

    public final void sendMessage(final Object[] args) throws ApiException {
        byte[] message;
        try {
            // Serialization runs before the state checks, so a DataException surfaces as
            // ApiException even when the connection is closed.
            message = serializer.serialize(Arrays.asList(args));
        } catch (DataException e) {
            throw new ApiException(e);
        }

        RemoteConnection remoteConnection = (RemoteConnection) connection;
        RemoteConnection.State state = remoteConnection.state;
        // TERMINATED raises ConnectionAbortedException and DISCONNECTED raises
        // DisconnectedException. Any other state goes on to sending.
        if (state == RemoteConnection.State.TERMINATED) {
            throw new ConnectionAbortedException();
        }
        if (state == RemoteConnection.State.DISCONNECTED) {
            throw new DisconnectedException();
        }
        // If there is no messenger, the message is dropped after an info log. A RemoteException is
        // logged and reaches the caller as ApiException, so its request fails.
        if (remoteConnection.outgoingMessenger != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("MESSAGE_BODY", message);
            Message msg = Message.obtain();
            msg.setData(bundle);
            msg.replyTo = remoteConnection.incomingMessenger;
            try {
                remoteConnection.outgoingMessenger.send(msg);
            } catch (RemoteException e) {
                Logging.logger.info("Couldn't send message to Spotify App: %s", e.getMessage());
                throw new ApiException(e);
            }
        } else {
            Logging.logger.info("No outgoing messenger");
        }
    }
}
