package kacang.runtime.config;

/**
 * <p>A simple exception class for configuration problems</p>
 */

public class ConfigException extends Exception {

    public ConfigException() {

    }

    /**
     * There is no constructor taking a cause, so callers pass the wrapped exception's toString as
     * the message.
     */
    public ConfigException(String message) {
        super(message);
    }

}
