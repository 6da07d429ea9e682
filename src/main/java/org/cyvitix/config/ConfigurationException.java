package org.cyvitix.config;

/**
 * Thrown when configuration fails; it either carries a message or wraps the
 * reflection or JMX exception that caused it.
 *
 */
public class ConfigurationException extends Exception {
    public ConfigurationException(String msg) { super(msg); }
    public ConfigurationException(Throwable cause) { super(cause); }
}
