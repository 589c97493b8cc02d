// Stand-in for the Spotify app: a bound service answering the app-remote protocol, state set by the caller.
package com.spotify.music;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.spotify.protocol.types.Image;
import com.spotify.protocol.types.ImageIdentifier;
import com.spotify.protocol.types.ImageUri;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.UserStatus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpotifyAppStandIn extends Service {

    static final String USER_STATUS = "com.spotify.user_status";
    static final String PLAYER_STATE = "com.spotify.player_state";

    static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(byte[].class, (JsonSerializer<byte[]>) (src, type, context) ->
                    new JsonPrimitive(Base64.getEncoder().encodeToString(src)))
            .registerTypeAdapter(ImageUri.class, (JsonSerializer<ImageUri>) (src, type, context) ->
                    new JsonPrimitive(src.raw))
            .create();

    static boolean loggedIn;
    static PlayerState playerState;
    static final Map<String, byte[]> images = new HashMap<>();
    /** Open subscriptions: the client's messenger, the subscription id and its topic. */
    static final List<Object[]> subscriptions = new ArrayList<>();
    static int lastSubscription;

    public static void reset() {
        loggedIn = false;
        playerState = null;
        images.clear();
        subscriptions.clear();
        lastSubscription = 0;
    }

    public static void setLoggedIn(boolean loggedIn) {
        SpotifyAppStandIn.loggedIn = loggedIn;
        publish(USER_STATUS);
    }

    public static void setPlayerState(PlayerState playerState) {
        SpotifyAppStandIn.playerState = playerState;
        publish(PLAYER_STATE);
    }

    public static void putImage(String imageUri, byte[] bytes) {
        images.put(imageUri, bytes);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new Handler(Looper.getMainLooper(), SpotifyAppStandIn::receive)).getBinder();
    }

    static Object current(String topic) {
        return USER_STATUS.equals(topic) ? new UserStatus(loggedIn) : playerState;
    }

    /** Sends the topic's current state, if it holds one, to every subscription of the topic. */
    static void publish(String topic) {
        if (current(topic) == null) {
            return;
        }
        for (Object[] subscription : new ArrayList<>(subscriptions)) {
            if (topic.equals(subscription[2])) {
                send((Messenger) subscription[0], 36, subscription[1], 0, new HashMap<>(), new ArrayList<>(), current(topic));
            }
        }
    }

    static boolean receive(Message msg) {
        JsonArray message = JsonParser.parseString(new String(
                msg.getData().getByteArray("MESSAGE_BODY"), StandardCharsets.UTF_8)).getAsJsonArray();
        Messenger client = msg.replyTo;
        switch (message.get(0).getAsInt()) {
            case 1: // hello: welcome
                // Welcomes every hello without checking the client or its authorisation, unlike
                // the Spotify app.
                send(client, 2, 1, new HashMap<>());
                break;
            case 32: { // subscribe: subscribed, then the current state if any
                int request = message.get(1).getAsInt();
                String topic = message.get(3).getAsString();
                // Only the user-status and player-state topics exist here. The Spotify app offers
                // more topics, such as player context and capabilities, which this class answers
                // with an unknown-topic error.
                if (!USER_STATUS.equals(topic) && !PLAYER_STATE.equals(topic)) {
                    send(client, 8, 32, request, "Unknown topic " + topic, "com.spotify.error.unknown_uri");
                    break;
                }
                int id = ++lastSubscription;
                subscriptions.add(new Object[]{client, id, topic});
                send(client, 33, request, id);
                if (current(topic) != null) {
                    send(client, 36, id, 0, new HashMap<>(), new ArrayList<>(), current(topic));
                }
                break;
            }
            // Only get_image is answered. Every other call, such as play or pause, gets a
            // not-found error instead of acting as the Spotify app does.
            case 48: { // call: only get_image
                int request = message.get(1).getAsInt();
                String uri = message.get(3).getAsString();
                ImageIdentifier identifier = "com.spotify.get_image".equals(uri)
                        ? gson.fromJson(message.get(4), ImageIdentifier.class) : null;
                // Images come only from the map filled by putImage, keyed by the requested image
                // id.
                byte[] bytes = identifier == null ? null : images.get(identifier.id);
                if (bytes == null) {
                    send(client, 8, 48, request, "No image for " + message.get(4), "com.spotify.error.not_found");
                } else {
                    send(client, 50, request, new Image(bytes));
                }
                break;
            }
            default:
                send(client, 3, new HashMap<>(), "com.spotify.error.unknown_message");
        }
        return true;
    }

    static void send(Messenger client, Object... fields) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("MESSAGE_BODY", gson.toJson(Arrays.asList(fields)).getBytes(StandardCharsets.UTF_8));
        Message msg = Message.obtain();
        msg.setData(bundle);
        try {
            client.send(msg);
        } catch (RemoteException e) {
            subscriptions.removeIf(subscription -> subscription[0] == client);
        }
    }
}
