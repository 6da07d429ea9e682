/*
 * Raised by instantiate when no constructor matches the name and signature.
 */
package org.cyvitix.config;

public class NoSuchConstructorException extends ConfigurationException {
    public NoSuchConstructorException(String name) { super(name); }
}
