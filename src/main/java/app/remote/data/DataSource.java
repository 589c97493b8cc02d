/*
 * Used in pairs: serialize turns a field list into bytes, and deserialize turns bytes into a
 * ResponseSource; both fail with DataException.
 */
package app.remote.data;

import java.util.List;

/**
 * Turns an outgoing message (a list of fields) into bytes, and received bytes into a source read
 * by field position.
 */
public interface DataSource {

    byte[] serialize(List<Object> message) throws DataException;

    ResponseSource deserialize(byte[] data) throws DataException;
}
