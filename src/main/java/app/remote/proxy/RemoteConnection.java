/*
 * Runs the service binding as a small state machine. The state is CONNECTING until bound,
 * CONNECTED once the binder arrives and the hello is sent, and DISCONNECTED when the service is
 * lost. It becomes TERMINATED once ConnectionCleaner ends it, and every callback checks for that
 * first. session and reset are set from outside and used here without null checks, so both must be
 * in place before binding. Incoming messages are wrapped in a MessageReader and handed to the
 * session's dispatcher.
 */
package app.remote.proxy;

import android.content.ComponentName;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.remote.api.MessageReader;
import app.remote.connect.ConnectionReset;
import app.remote.core.Logging;
import app.remote.core.RemoteSession;
import app.remote.data.DataException;
import app.remote.error.ApiException;

/**
 * The binding to the Spotify app's service. Messages go out through outgoingMessenger; replies
 * come back to incomingMessenger, which RemoteSession hands over as each message's replyTo, and
 * are dispatched to the session's subscribers on the main thread.
 */
public class RemoteConnection implements ServiceConnectionCallback {

  public enum State { CONNECTING, CONNECTED, DISCONNECTED, TERMINATED }

  /**
   * Among the shown code only ConnectionCleaner sets TERMINATED, and nothing moves the state out
   * of it; volatile makes a write by one thread visible to others.
   */
  public volatile State state = State.CONNECTING;
  public volatile Messenger outgoingMessenger;
  public volatile RemoteSession session;
  /**
   * Told when the service is lost or the hello cannot be sent.
   */
  public volatile ConnectionReset reset;
  /**
   * The handler runs on the main looper, so receive always runs on the main thread.
   */
  public final Messenger incomingMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::receive));

  /**
   * Says hello as soon as the service is bound; the welcome comes back as message type 2.
   */
  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // A bind that arrives after the connection was cleared is ignored, so the connection cannot
    // come back to life.
    if (state == State.TERMINATED) {
      return;
    }
    // The messenger must exist before the hello, because sendMessage sends through it.
    outgoingMessenger = new Messenger(service);
    state = State.CONNECTED;
    try {
      // Hello layout: type 1, the string spotify and the session's hello details.
      session.sendMessage(new Object[]{1, "spotify", session.helloDetails});
    } catch (ApiException e) {
      Logging.logger.error(e, "Couldn't say hello to Spotify App");
      // A failed hello resets the connection at once, since no welcome can follow.
      reset.abort();
    }
  }

  /**
   * A lost service ends the connection through ConnectionReset, unless it was ended already.
   */
  @Override
  public void onServiceDisconnected(ComponentName name) {
    // A repeated loss, or a loss after clearing, does not abort reset again.
    if (state == State.TERMINATED || state == State.DISCONNECTED) {
      return;
    }
    state = State.DISCONNECTED;
    outgoingMessenger = null;
    reset.abort();
  }

  @Override
  public void onBindingDied(ComponentName name) {
    // A dead binding is handled as a lost service.
    onServiceDisconnected(name);
  }

  @Override
  public void onNullBinding(ComponentName name) {
    // A null binder is handled as a lost service.
    onServiceDisconnected(name);
  }

  /**
   * Messages that arrive after the connection ended, or cannot be read, are dropped.
   */
  public boolean receive(Message msg) {
    if (state == State.TERMINATED) {
      return true;
    }
    try {
      // The body travels in the message's bundle under MESSAGE_BODY.
      byte[] body = msg.getData().getByteArray("MESSAGE_BODY");
      // dispatch returns false when no subscriber takes the message type.
      if (!session.dispatcher.dispatch(new MessageReader(session.serializer.deserialize(body)))) {
        Logging.logger.info("Unknown message from Spotify App");
      }
    } catch (DataException | RuntimeException e) {
      Logging.logger.error(e, "Couldn't read message from Spotify App");
    }
    // Returning true marks every message as handled, dropped ones included.
    return true;
  }
}
