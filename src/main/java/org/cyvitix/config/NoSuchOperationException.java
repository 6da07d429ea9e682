/*
 * Raised by invoke when no operation matches the name and signature.
 */
package org.cyvitix.config;

public class NoSuchOperationException extends ConfigurationException {
    public NoSuchOperationException(String name) { super(name); }
}
