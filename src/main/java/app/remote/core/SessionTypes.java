/*
 * Marker interfaces: Session declares no methods, and RemoteSession implements it.
 */
package app.remote.core;

public interface SessionTypes {

    interface Session {
    }
}
