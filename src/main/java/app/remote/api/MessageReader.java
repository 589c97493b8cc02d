/*
 * Wraps a ResponseSource and passes every positional read straight to it, with no checks or
 * conversion. SubscriberRegistry uses it to pull fields such as the message type at position 0.
 */
package app.remote.api;

import app.remote.data.ObjectParser;
import app.remote.data.ResponseSource;

/**
 * Reads message fields by their position.
 */
public class MessageReader {

    public final ResponseSource message;

    public MessageReader(
            ResponseSource message) {
        this.message = message;
    }

    public int readInt(int fieldPosition) {
        return message.readInt(fieldPosition);
    }


    public ObjectParser readValue(int fieldPosition) {
        return message.readObject(fieldPosition);
    }

    public String readString(int fieldPosition) {
        return message.readString(fieldPosition);
    }
}
