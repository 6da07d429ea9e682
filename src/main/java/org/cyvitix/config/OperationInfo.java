/*
 * Describes an operation by name, return type and parameter classes, as used for lookup keys and
 * reflective calls.
 */
package org.cyvitix.config;

public class OperationInfo extends Info {
    private String name;
    private Class type;
    private Class[] signature;

    public Class getType() {
        return type;
    }

    public Class[] getSignature() {
        return signature;
    }

    public String toString() {
        StringBuffer msg = new StringBuffer(super.toString());
        msg.append('[');
        msg.append(getType());
        Class[] sig = getSignature();
        for (int i = 0; i < sig.length; i++) {
            msg.append(",").append(sig[i]);
        }
        msg.append("]");
        return msg.toString();
    }
    
    public OperationInfo(
        String name, String description, Class type, Class[] signature)
    {
        super(name,description);
        // A null type becomes void.class and a null signature an empty array, so toString prints,
        // for example, "[void,int]" after the base text.
        this.type = (type == null ? void.class : type);
        this.signature = (signature == null ? new Class[0] : signature);
    }
}
