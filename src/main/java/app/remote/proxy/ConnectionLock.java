/*
 * Empty object used as the monitor that connect synchronizes on.
 */
package app.remote.proxy;

public class ConnectionLock {
}
