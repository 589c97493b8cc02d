/*
 * Global, replaceable logging hooks. Both static fields start as no-op singletons, so every log
 * call is discarded until code assigns a real Logger or ConditionalLogger. Calls read the field's
 * current value, so a replacement applies to later calls.
 */
package app.remote.core;

public class Logging {
    /**
     * Not final or volatile. Assign it before other threads start logging, or they may not see the
     * new logger.
     */
    public static Logger logger = NoOpLogger.INSTANCE;
    public static ConditionalLogger conditionalLogger = NoOpConditionalLogger.INSTANCE;

    public interface Logger {
        void info(String format, Object... args);

        void error(Throwable error, String format, Object... args);

        void debug(String format, Object... args);

        void warn(Throwable error, String format, Object... args);
    }

    public interface ConditionalLogger {
        void logConditional(boolean predicate, String msg);
    }


    public static class NoOpConditionalLogger implements ConditionalLogger {

        public static final NoOpConditionalLogger INSTANCE = new NoOpConditionalLogger();

        @Override
        public void logConditional(boolean predicate, String msg) {

        }
    }

    /**
     * Each method ignores its arguments, including a null error, so it never throws.
     */
    public static class NoOpLogger implements Logger {

        public static final NoOpLogger INSTANCE = new NoOpLogger();

        @Override
        public void info(String format, Object... args) {
        }

        @Override
        public void error(Throwable error, String format, Object... args) {
        }

        @Override
        public void debug(String format, Object... args) {
        }

        @Override
        public void warn(Throwable error, String format, Object... args) {
        }
    }
}
