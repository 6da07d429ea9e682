/*
 * Adapts a Configurable to the DynamicMBean interface. The constructor reads a ConfigurableInfo
 * once, builds the MBeanInfo handed to the MBean server, and indexes its PropertyInfo and
 * OperationInfo entries by name. getAttribute, setAttribute and invoke later look up an entry by
 * name and call the matching public method on the configurable through reflection. Reflection
 * failures and exceptions thrown by the target are wrapped in MBeanException, while runtime
 * exceptions are printed and rethrown unchanged.
 */
package org.cyvitix.config.jmx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

import org.cyvitix.config.Configurable;
import org.cyvitix.config.ConfigurableInfo;
import org.cyvitix.config.NoSuchOperationException;
import org.cyvitix.config.OperationInfo;
import org.cyvitix.config.PropertyInfo;

/**
 * A Dynamic MBean that is exposes a Configurable.
 * The Configurable has a set of declared attributes, and a set
 * of methods that may be invoked.
 * 
 */
public class ConfigurableMBean extends AbstractDynamicMBean {

	private Configurable configurable;
	private MBeanInfo info;
	/**
	 * Attribute name to PropertyInfo; filled only in the constructor.
	 */
	private Map properties;
	/**
	 * Operation name to OperationInfo; when two operations share a name, only the last one put is
	 * kept.
	 */
	private Map operations;

	public Object getAttribute( String attributeName )
	throws AttributeNotFoundException, MBeanException, ReflectionException {

		PropertyInfo info = (PropertyInfo) properties.get( attributeName );

		// Names the ConfigurableInfo did not declare throw AttributeNotFoundException, which the
		// inherited getAttributes logs and skips rather than failing the whole batch.
		if ( info == null ) {
			throw new AttributeNotFoundException( attributeName );
		}

		try {
			// Null parameter types select the no-argument getter named by the PropertyInfo.
			Method method = configurable.getClass().getMethod( info.getter(), null );
			return method.invoke( configurable, null );
		}
		catch ( NoSuchMethodException exc ) {
			exc.printStackTrace();
			throw new MBeanException( exc );
		}
		catch ( IllegalAccessException exc ) {
			exc.printStackTrace();
			throw new MBeanException( exc );
		}
		catch ( InvocationTargetException exc ) {
			exc.printStackTrace();
			throw new MBeanException( exc );
		}
		catch ( RuntimeException exc ) {
			exc.printStackTrace();
			throw exc;
		}
	}

	public void setAttribute( Attribute attribute )
	throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {

		PropertyInfo info = (PropertyInfo) properties.get( attribute.getName() );

		if ( info == null ) {
			throw new AttributeNotFoundException( attribute.getName() );
		}

		try {
			// The setter is looked up with the property's declared type as its one parameter; a
			// value of another type makes Method.invoke throw IllegalArgumentException, which the
			// last catch rethrows.
			Method method = configurable.getClass().getMethod( info.setter(), info.getType() );
			method.invoke( configurable, attribute.getValue() );
			return;
		}
		catch ( NoSuchMethodException exc ) {
			exc.printStackTrace();
			throw new MBeanException( exc );
		}
		catch ( IllegalAccessException exc ) {
			exc.printStackTrace();
			throw new MBeanException( exc );
		}
		catch ( InvocationTargetException exc ) {
			exc.printStackTrace();
			throw new MBeanException( exc );
		}
		catch ( RuntimeException exc ) {
			exc.printStackTrace();
			throw exc;
		}
	}

	public Object invoke( String name, Object [] params, String [] signature )
	throws MBeanException, ReflectionException {

		OperationInfo info = (OperationInfo) operations.get( name );

		if ( info == null ) {
			throw new MBeanException( new NoSuchOperationException( name ) );
		}

		try {
			// The method is chosen from the stored OperationInfo signature, not from the caller's
			// signature argument, so params must match that stored signature in count and type.
			Method method = configurable.getClass().getMethod( info.getName(), info.getSignature() );
			return method.invoke( configurable, params );
		}
		catch ( NoSuchMethodException exc ) {
			exc.printStackTrace();
			throw new MBeanException( exc );
		}
		catch ( IllegalAccessException exc ) {
			exc.printStackTrace();
			throw new MBeanException( exc );
		}
		catch ( InvocationTargetException exc ) {
			exc.printStackTrace();
			throw new MBeanException( exc );
		}
		catch ( RuntimeException exc ) {
			exc.printStackTrace();
			throw exc;
		}
	}

	public MBeanInfo getMBeanInfo() {

		return info;
	}

	public ConfigurableMBean( ConfigurableInfo cfg ) {
		// These must exist before the loops, and the loops reach them through this because local
		// arrays below share their names.
		properties = new HashMap();
		operations = new HashMap();
		
		configurable = cfg.getConfigurable();
		String description = cfg.getName();
		PropertyInfo [] properties = cfg.getProperties();
		MBeanAttributeInfo [] attributes = new MBeanAttributeInfo[ properties.length ];
		for ( int i = 0; i < properties.length; ++i ) {
			// Every attribute is readable; writability follows the PropertyInfo, and isIs is
			// false, so the getter is not declared as an "is" accessor.
			attributes[ i ] = new MBeanAttributeInfo( properties[ i ].getName(), 
					properties[ i ].getType().getName(), 
					properties[ i ].getDescription(), 
					true,
					properties[ i ].writeable(), 
					false );
			this.properties.put( properties[ i ].getName(), properties[ i ] );
		}
		OperationInfo [] ops = cfg.getOperations();
		MBeanOperationInfo [] operations = new MBeanOperationInfo[ ops.length ];
		for ( int i = 0; i < operations.length; ++i ) {
			Class [] sig = ops[ i ].getSignature();
			MBeanParameterInfo [] params = new MBeanParameterInfo[ sig.length ];
			for ( int j = 0; j < sig.length; ++j ) {
				// For example, a signature (String, int) gives param0 of type java.lang.String,
				// described as "java.lang.String parameter", and param1 of type int.
				params[ j ] = new MBeanParameterInfo( "param" + j, sig[ j ].getName(), sig[ j ].getName() + " parameter" );
			}
			operations[ i ] = new MBeanOperationInfo( ops[ i ].getName(), ops[ i ].getDescription(), params, ops[ i ].getType().getName(), MBeanOperationInfo.ACTION );
			this.operations.put( ops[ i ].getName(), ops[ i ] );
		}
		// Describes the public constructors of the runtime class of this object.
		MBeanConstructorInfo [] constructors = getConstructorInfo();
		MBeanNotificationInfo [] notifications = null;
		// The class name reported is that of this adapter, and the description is the
		// configurable's name.
		info = new MBeanInfo( getClass().getName(), 
				description, 
				attributes, 
				constructors, 
				operations, 
				notifications );
	}
}
