/*
 * Turns the 'adaptor' child elements of a manager's configuration node into Adaptor objects. Each
 * one wraps a communicator server created by reflection from the named class. Elements are read in
 * document order, and the result array keeps that order.
 */
package org.cyvitix.config.jmx.adaptor;

import java.util.ArrayList;
import java.util.List;

import com.sun.jdmk.comm.CommunicatorServer;

import org.cyvitix.config.ConfigurationException;
import org.cyvitix.xml.NodeFinder;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Builds the adaptors that a configuration manager's XML names.
 * 
 */
public class AdaptorFactory {

	private NodeFinder finder;

	/**
	 * One adaptor per 'adaptor' child element, from its 'name', 'class' and optional 'port'.
	 */
	public Adaptor [] buildAdaptors( Node cfg )
	throws ConfigurationException {

		List adaptors = new ArrayList();
		NodeIterator it = finder.getElements( cfg, "adaptor" );
		for ( Node n = it.nextNode(); n != null; n = it.nextNode() ) {
			String className = finder.getElementValue( n, "class" );
			// A missing class stops the whole build, and the adaptors made so far are dropped with
			// it.
			if ( className == null ) {
				throw new ConfigurationException( "adaptor missing required element 'class'" );
			}
			String port = finder.getElementValue( n, "port" );
			try {
				CommunicatorServer server = (CommunicatorServer)
					Class.forName( className ).newInstance();
				if ( port != null ) {
					// A port that is not an integer throws NumberFormatException, which the catch
					// below wraps as a ConfigurationException. The same happens for an unknown
					// class or one that is not a CommunicatorServer.
					server.setPort( Integer.parseInt( port ) );
				}
				// The adaptor's name is null when the element has no 'name' child.
				adaptors.add( new Adaptor( finder.getElementValue( n, "name" ), server ) );
			}
			catch ( Exception exc ) {
				throw new ConfigurationException( exc );
			}
		}
		Adaptor [] result = new Adaptor[ adaptors.size() ];
		adaptors.toArray( result );
		return result;
	}

	public AdaptorFactory() {

		// A null namespace makes the finder match elements by their plain node name.
		finder = new NodeFinder( null );
	}
}
