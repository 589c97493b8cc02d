/*
 * Tagged and its nested Marker both declare no methods.
 */
package app.remote.core;

public interface Tagged {
    public interface Marker {
    }
}
