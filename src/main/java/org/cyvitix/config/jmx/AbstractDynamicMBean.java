package org.cyvitix.config.jmx;

import java.lang.reflect.Constructor;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.JMRuntimeException;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

import org.cyvitix.util.Log;

/**
 * Abstract implementation of the javax.management.DynamicMBean Interface
 * for the Standard MBean metadata.
 * All subclasses only need to implement the four methods.
 * -- getMBeanInfo(), getAttribute(), setAttribute() and invoke()
 *
 * This class implements the getAttributes(), setAttributes(), and getConstructorInfo()
 * methods, which usually don't need to be modified. However, they can be overriden if desired.
 */
public abstract class AbstractDynamicMBean implements DynamicMBean {

    /**
     * Get the value of a specific attribute of the MBean.
     * The subclass must implement this!
     *
     * @param attributeName The name of the attribute to be retrieved
     */
    public abstract Object getAttribute(String attributeName)
        throws AttributeNotFoundException, MBeanException, ReflectionException;

    /**
     * Sets the value of a specific attribute of the MBean.
     * The subclass must implement this!
     *
     * @param attribute The identification of the attribute to
     *	               be set and  the value it is to be set to.
     */
    public abstract void setAttribute(Attribute attribute)
        throws AttributeNotFoundException,InvalidAttributeValueException,MBeanException,ReflectionException;

    /**
     * Allows an action to be invoked on the MBean.
     * The subclass must implement this!
     *
     * @param name The name of the action to be invoked.
     * @param params The array contains the parameters to be set to the operation, when invoked
     * @param signature The signature of the action.
     */
    public abstract Object invoke(String name, Object[] params, String[] signature)
	throws MBeanException, ReflectionException;

    /**
     * Provides the exposed attributes and actions of the MBean, metadata to describe.
     * The subclass must implement this!
     */
    public abstract MBeanInfo getMBeanInfo();

    /**
     * Get the values of several attributes of the MBean.
     * The subclass should override this method to provide a more efficient implementation
     * optionally. The default implementation is to call the getAttribute method for every specified
     * attribute.
     *
     * @param  attributeNames A list of the attributes to be retrieved.
     */
    public AttributeList getAttributes(String[] attributeNames) {
	// Check attributeNames is not null to avoid NullPointerException later on
	//
	if (attributeNames == null) {
	    // The check runs before the loop, so a null array fails at once as an unchecked
	    // RuntimeOperationsException wrapping an IllegalArgumentException.
	    throw new RuntimeOperationsException(new IllegalArgumentException("attributeNames[] cannot be null"));
	}
	AttributeList resultList = new AttributeList();

	// build the result attribute list
	//
	for (int i=0 ; i<attributeNames.length ; i++){
	    // An unknown name is logged and skipped, so the result can be shorter than the request.
	    // Any other JMException aborts the whole call and discards the values already gathered.
	    try {
		Object value = getAttribute(attributeNames[i]);
		resultList.add(new Attribute(attributeNames[i], value));
	    } catch (AttributeNotFoundException e) {
		Log.exception(e, "getting attribute: "+attributeNames[i]);
	    } catch (JMException e) {
		Log.exception(e,"getting attribute: "+attributeNames[i]);
		// Only the text of the exception is carried over; the original exception is not attached
		// as a cause.
		throw new JMRuntimeException(e.toString());
	    }
	}
	return(resultList);
    }

    /**
     * Sets the values of several attributes of the MBean.
     * The subclass should override this method to provide a more efficient implementation
     * optionally. The default implementation is to call the setAttribute method for every specified
     * attribute.
     *
     * @param attributes A list of attributes: The identification of
     *	the attributes to be set and  the values they are to be set to.
     * @return  The list of attributes that were set, with their new values.
     */
    public AttributeList setAttributes(AttributeList attributes) {
	// Check attributes is not null to avoid NullPointerException later on
	//
	if (attributes == null) {
	    throw new RuntimeOperationsException(new IllegalArgumentException("attributes cannot be null"));
	}
	AttributeList resultList = new AttributeList();

	// for each attribute, try to set it and add to the result list if successfull
	//
	for (Iterator i = attributes.iterator(); i.hasNext();) {
	    // The cast throws ClassCastException if the list holds anything other than an Attribute.
	    Attribute attr = (Attribute) i.next() ;
	    // Each attribute is read back after it is set, so the result holds the value the MBean
	    // reports rather than the one requested.
	    try {
		setAttribute(attr);
		String name = attr.getName();
		Object value = getAttribute(name);
		resultList.add(new Attribute(name,value));
	    } catch(AttributeNotFoundException e) {
		Log.exception(e,"setting attribute: "+attr.getName());
	    } catch(JMException e) {
		// Attributes set earlier in this loop stay set when a later one fails here.
		Log.exception(e,"setting attribute: "+attr.getName());
		throw new JMRuntimeException(e.toString());
	    }
	}
	return(resultList);
    }

    /**
     * Get the Constructors of this MBean.
     */
    protected MBeanConstructorInfo[] getConstructorInfo() {
	// simply calls getConstructorInfo(Class) with this class as its
	// argument
	return getConstructorInfo(getClass());
    }

    /**
     * Get the Constructors inside a certain Class.
     * @param c the Class to reflect on to find the Constructors.
     */
    protected MBeanConstructorInfo[] getConstructorInfo(final Class c) {
	// find constructors for this Class
	final Constructor[] ctors = c.getConstructors();
	// getConstructors returns only public constructors, so a class without public constructors
	// yields an empty array. Every entry is named "constructor".
	final MBeanConstructorInfo[] constructors = new MBeanConstructorInfo[ctors.length];
	// convert each to a MBeanConstructorInfo
	for(int i = 0; i < ctors.length; i++)
	    constructors[i] = new MBeanConstructorInfo("constructor", ctors[i]);
	return constructors;
    }

}
