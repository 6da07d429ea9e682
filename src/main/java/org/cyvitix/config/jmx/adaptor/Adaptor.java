package org.cyvitix.config.jmx.adaptor;

import com.sun.jdmk.comm.CommunicatorServer;

/**
 * A named OpenDMK communicator server, such as the RMI connector server, that
 * a JmxConfigurationManager registers in its MBean server and starts.
 * 
 */
public class Adaptor {

	private String name;
	private CommunicatorServer server;

	public String getName() {

		return name;
	}

	/**
	 * The server itself is the MBean; registering it hands it the MBean server it serves.
	 */
	public Object getMBean() {

		return server;
	}

	/**
	 * The server starts in a thread of its own; this waits, up to ten seconds, until it is online.
	 */
	public void start() {

		server.start();
		server.waitState( CommunicatorServer.ONLINE, 10000 );
	}

	public Adaptor( String name, CommunicatorServer server ) {

		this.name = name;
		this.server = server;
	}
}
