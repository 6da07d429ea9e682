/*
 * Describes one constructor by its parameter classes; the name starts null and is set to the
 * owner's class name at registration.
 */
package org.cyvitix.config;

/**
 * Describes a constructor on a class.
 *
 */
public class ConstructorInfo extends Info {
    private Class[] signature;

    public Class[] getSignature() {
        return signature;
    }

    public String toString() {
        StringBuffer msg = new StringBuffer(getClass().getName());
        msg.append('[').append(getName()).append(',').append(getDescription());
        Class[] sig = getSignature();
        for (int i = 0; i < sig.length; i++) {
            msg.append(',').append(sig[i]);
        }
        msg.append(']');
        return msg.toString();
    }
    
    public ConstructorInfo(
        String description, Class[] signature)
    {
        super(null,description);
        // A null signature becomes an empty array, so toString and key building loop over it
        // without a null check.
        this.signature = (signature == null ? new Class[0] : signature);
    }
}
