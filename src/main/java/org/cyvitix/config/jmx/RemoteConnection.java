/*
 * Client-side wrapper around an RMI connector client that turns service names into JMX ObjectNames
 * and formats remote MBean metadata as strings. A caller must call one of the connect methods
 * before any query and disconnect when finished. Service names become "domain:name=service"
 * through getName, and list, getAttributes, getOperations and invoke all go through the one client
 * held here.
 */
package org.cyvitix.config.jmx;

import com.sun.jdmk.comm.RemoteMBeanServer;
import com.sun.jdmk.comm.RmiConnectorAddress;
import com.sun.jdmk.comm.RmiConnectorClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * A convenience class for talking to remote MBeanServers.
 * 
 */
public class RemoteConnection {

  private String domain;
  private RemoteMBeanServer client;
  /**
   * Service name to ObjectName; getName checks it before building a new name.
   */
  private Map names;
  
  public String [] list() 
    throws MalformedObjectNameException, MBeanException, 
    InstanceNotFoundException, ReflectionException, IntrospectionException {
  
    List results = new ArrayList();
    // A null name and null query match every MBean on the remote server, including those outside
    // this domain.
    Iterator it = client.queryNames( null, null ).iterator();
    
    while ( it.hasNext() ) {
    
      results.add( list( (ObjectName) it.next() ) );
    }
    
    String [] info = new String[ results.size() ];
    results.toArray( info );
    return info;
  }
  
  private final String list( ObjectName name ) 
    throws MalformedObjectNameException, MBeanException, 
    InstanceNotFoundException, ReflectionException, IntrospectionException {

    MBeanInfo info = client.getMBeanInfo( name );
    // For example, MBean "demo:name=Logger" with description "Logger config" yields "name=Logger
    // Logger config".
    StringBuffer buf = new StringBuffer( name.getKeyPropertyListString() );
    buf.append( ' ' ).append( info.getDescription() );
    return buf.toString();
  }
  
  public Object getAttribute( String service, String attribute )
    throws AttributeNotFoundException, MalformedObjectNameException, 
    MBeanException, InstanceNotFoundException, ReflectionException {

    return client.getAttribute( getName( service ), attribute );
  }
  
  public Attribute [] getAttributes( String service ) 
    throws AttributeNotFoundException, MalformedObjectNameException, 
    MBeanException, InstanceNotFoundException, ReflectionException, IntrospectionException {
  
    ObjectName name = getName( service );
    // Attribute names come from the remote metadata, so the names need not be known to the caller.
    MBeanAttributeInfo [] info = client.getMBeanInfo( name ).getAttributes();
    String [] names = new String[ info.length ];
    
    for ( int i = 0; i < info.length; ++i ) {
    
      names[ i ] = info[ i ].getName();
    }
    
    // The JMX getAttributes returns only the attributes it could read, so the array may be shorter
    // than the names list.
    AttributeList attributes = client.getAttributes( name, names );
    Attribute [] result = new Attribute[ attributes.size() ];
    attributes.toArray( result );
    return result;
  }
  
  public String [] getOperations( String service ) 
    throws AttributeNotFoundException, MalformedObjectNameException, 
    MBeanException, InstanceNotFoundException, ReflectionException, IntrospectionException {
  
    ObjectName name = getName( service );
    MBeanOperationInfo [] infos = client.getMBeanInfo( name ).getOperations();
    String [] descs = new String[ infos.length ];
    
    for ( int i = 0; i < infos.length; ++i ) {
    
      descs[ i ] = getDescription( infos[ i ] );
    }

    return descs;
  }
  
  private final String getDescription( MBeanOperationInfo info ) {
  
    // For example, return type "void", name "reset" and parameters (java.lang.String, int) give
    // "void reset(java.lang.String arg0,int arg1)"; with no parameters this gives "void reset()".
    StringBuffer buf = new StringBuffer( info.getReturnType() );
    buf.append( ' ' ).append( info.getName() ).append( '(' );
    MBeanParameterInfo [] args = info.getSignature();

    // The first parameter is written on its own so that commas go only between parameters.
    if ( args.length > 0 ) {
    
      buf.append( args[ 0 ].getType() ).append( " arg0" );
    }

    for ( int i = 1; i < args.length; ++i ) {

      buf.append( ',' ).append( args[ i ].getType() ).append( " arg" ).append( i );
    }

    buf.append( ')' );
    return buf.toString();
  }
  
  public Object invoke( String service, String cmd )
    throws AttributeNotFoundException, MalformedObjectNameException, 
    MBeanException, InstanceNotFoundException, ReflectionException {

    // Null params and signature mean that only operations taking no arguments can be called; their
    // result is returned.
    return client.invoke( getName( service ), cmd, null, null );
  }
  
  private final void connect( RmiConnectorAddress address ) 
    throws MBeanException, InstanceNotFoundException, ReflectionException {
  
    client.connect( address );
  }
  
  public void connect( String host, int port, String name )
    throws MBeanException, InstanceNotFoundException, ReflectionException {

    RmiConnectorAddress address = new RmiConnectorAddress( host, port, name );
    connect( address );
  }

  public void connect( String name )
    throws MBeanException, InstanceNotFoundException, ReflectionException {

    // The address is built from RmiConnectorAddress defaults.
    RmiConnectorAddress address = new RmiConnectorAddress();
    connect( address );
  }
  
  public void disconnect() {
    
    client.disconnect();
  }
  
  private final ObjectName getName( String name )
    throws MalformedObjectNameException {
  
    ObjectName oname = (ObjectName) names.get( name );
    
    if ( oname == null ) {
    
      // For example, domain "demo" and service "Logger" give "demo:name=Logger"; a service
      // containing characters that an ObjectName does not allow throws
      // MalformedObjectNameException.
      oname = new ObjectName( domain + ":name=" + name );
    }
    
    return oname;
  }

  public RemoteConnection( String domain ) {

    this.domain = domain;
    // Created unconnected; a connect call must come before any query.
    client = new RmiConnectorClient();
    names = new HashMap();
  }
}
