package org.cyvitix.config;

/**
 * This exception can be thrown when querying for information on a missing
 * property.
 *
 */
public class NoSuchPropertyException extends ConfigurationException {
    /**
     * The message is the full dotted property name that was requested.
     */
    public NoSuchPropertyException(String name) { super(name); }
}
