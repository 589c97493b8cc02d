/*
 * Positions index a message's fields; readObject leaves parsing until a type is asked for.
 */
package app.remote.data;

/**
 * A received message, read field by field at the given position.
 */
public interface ResponseSource {

    int readInt(int position);

    ObjectParser readObject(int position);

    String readString(int position);
}
