package app.remote.data;

/**
 * One field of a received message, parsed into the type asked for.
 */
public interface ObjectParser {

    <T> T parse(Class<T> type) throws DataException;
}
