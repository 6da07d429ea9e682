/*
 * Publishes configurables as dynamic MBeans on a JMX MBean server that it creates itself. init
 * reads the domain element, creates the server, builds adaptors from the same configuration node
 * and starts them through start. register then wraps each ConfigurableInfo in a ConfigurableMBean
 * and registers it as "domain:name=<configurable name>", so it depends on the domain and server
 * set by init.
 */
package org.cyvitix.config.jmx;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.cyvitix.config.AbstractConfigurationManager;
import org.cyvitix.config.ConfigurableInfo;
import org.cyvitix.config.ConfigurationException;
import org.cyvitix.config.jmx.adaptor.Adaptor;
import org.cyvitix.config.jmx.adaptor.AdaptorFactory;
import org.cyvitix.util.Log;
import org.cyvitix.xml.NodeFinder;
import org.w3c.dom.Node;

/**
 * A ConfiguratonManager that exposes Configurables as a set
 * of dynamic MBeans.
 * 
 */
public class JmxConfigurationManager extends AbstractConfigurationManager {
	
	private String domain;
	private MBeanServer server;
	private Adaptor [] adaptors;
	
	public void init( Node cfg )
	throws ConfigurationException {
				
		super.init( cfg );
		
		NodeFinder finder = new NodeFinder( null );
		domain = finder.getElementValue( cfg, "domain" );
		// Each call to init creates a new, separate server.
		server = MBeanServerFactory.createMBeanServer();
		AdaptorFactory factory = new AdaptorFactory();
		adaptors = factory.buildAdaptors( cfg );
		
		try {
			start();
		}
		catch ( MalformedObjectNameException exc ) {
			// The checked JMX exceptions from start are each wrapped as ConfigurationException, so
			// callers of init handle only one type.
			throw new ConfigurationException( exc );
		}
		catch ( MBeanRegistrationException exc ) {
			throw new ConfigurationException( exc );
		}
		catch ( InstanceAlreadyExistsException exc ) {
			throw new ConfigurationException( exc );
		}
		catch ( NotCompliantMBeanException exc ) {
			throw new ConfigurationException( exc );
		}
	}
	
	public void start()
	throws MalformedObjectNameException, MBeanRegistrationException, InstanceAlreadyExistsException, NotCompliantMBeanException {
		
		// Each adaptor's MBean is registered before the adaptor is started; an exception stops the
		// loop, and adaptors handled earlier stay registered and started.
		for ( int i = 0; i < adaptors.length; ++i ) {
			ObjectName name = new ObjectName( domain + ":name=" + adaptors[ i ].getName() );
			server.registerMBean( adaptors[ i ].getMBean(), name );
			Log.trace( "registered adaptor: " + name );
			adaptors[ i ].start();
			Log.trace( "started adaptor: " + name );
		}
	}
	
	public void register( ConfigurableInfo cfg )
	throws ConfigurationException {
		
		Log.trace( "JmxConfigurationManager got configurable: " + cfg.getName() );
		
		ConfigurableMBean mbean = new ConfigurableMBean( cfg );
		
		try {
			// For example, domain "demo" and name "Logger" give "demo:name=Logger"; a second
			// configurable with the same name fails with InstanceAlreadyExistsException, surfaced
			// as ConfigurationException.
			ObjectName name = new ObjectName( domain + ":name=" + cfg.getName() );
			server.registerMBean( mbean, name );
		}
		catch ( MalformedObjectNameException exc ) {
			throw new ConfigurationException( exc );
		}
		catch ( MBeanRegistrationException exc ) {
			throw new ConfigurationException( exc );
		}
		catch ( InstanceAlreadyExistsException exc ) {
			throw new ConfigurationException( exc );
		}
		catch ( NotCompliantMBeanException exc ) {
			throw new ConfigurationException( exc );
		}
	}
}
