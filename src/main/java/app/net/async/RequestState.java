/*
 * Plain mutable holder; a Client supplies the Registry that releases a request by its long token.
 */
package app.net.async;

/**
 * The state of one request that ReleaseTask releases: its client and the pending task.
 */
public class RequestState {
    public Client client;
    public Object pendingTask;

    public interface Client {
        Registry getRegistry();
    }

    public interface Registry {
        void release(long token);
    }
}
