package app.net.async;

public final class ReleaseTask implements Runnable {
    public final RequestState state;
    public final long token;

    public ReleaseTask(RequestState state, long token) {
        this.state = state;
        this.token = token;
    }

    @Override
    public final void run() {
        // Release the token, then drop the reference to the pending task.
        state.client.getRegistry().release(token);
        // Cleared only after release returns, so if release throws, pendingTask keeps its
        // reference.
        state.pendingTask = null;
    }
}
