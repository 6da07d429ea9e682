/*
 * Tests JmxConfigurationManager end to end over an OpenDMK RMI connector. A manager with domain
 * 'Test' and one RMI connector adaptor is built once for the class, with a Pool registered as
 * 'pool', and clients then reach that pool as the MBean 'Test:name=pool'. The server and pool are
 * static and shared by all tests, so tests compare the pool size with its value at their own
 * start.
 */
package org.cyvitix.config.jmx;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Map;

import javax.management.Attribute;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.jdmk.comm.RmiConnectorAddress;
import com.sun.jdmk.comm.RmiConnectorClient;

import org.cyvitix.config.ConfigurationException;
import org.cyvitix.config.ConfigurationManager;
import org.cyvitix.config.ConfigurationManagerFactory;
import org.cyvitix.util.Pool;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Node;

public class JmxConfigurationManagerTest {
	private static int port;
	private static Pool pool;

	/**
	 * Builds a JMX manager named 'jmx' in domain 'Test', with the adaptor XML inserted into its
	 * configuration element.
	 */
	private static Map build( String adaptor ) throws Exception {
		String text = "<config><configuration-manager>"
			+ "<class>org.cyvitix.config.jmx.JmxConfigurationManager</class>"
			+ "<name>jmx</name><domain>Test</domain>" + adaptor
			+ "</configuration-manager></config>";
		Node cfg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse( new ByteArrayInputStream( text.getBytes( "UTF-8" ) ) ).getDocumentElement();
		return new ConfigurationManagerFactory().build( cfg );
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// connector can bind that port.
		ServerSocket socket = new ServerSocket( 0 );
		port = socket.getLocalPort();
		socket.close();
		// Building the manager registers and starts the adaptor, so the connector is listening
		// before any test connects.
		ConfigurationManager manager = (ConfigurationManager) build( "<adaptor><name>RmiConnectorServer</name>"
			+ "<class>com.sun.jdmk.comm.RmiConnectorServer</class><port>" + port + "</port></adaptor>" ).get( "jmx" );
		pool = new Pool( "java.lang.StringBuffer" );
		manager.register( pool, "pool" );
	}

	@Test
	public void configurablesAreMBeansOverTheConnector() throws Exception {
		RmiConnectorClient client = new RmiConnectorClient();
		client.connect( new RmiConnectorAddress( "localhost", port, "name=RmiConnectorServer" ) );
		try {
			ObjectName name = new ObjectName( "Test:name=pool" );
			// The attribute name is the registered property name, and setting it changes the real
			// pool object, as the next check shows.
			client.setAttribute( name, new Attribute( "capacity", Integer.valueOf( 5 ) ) );
			assertEquals( 5, pool.getCapacity() );
			assertEquals( Integer.valueOf( 5 ), client.getAttribute( name, "capacity" ) );
			int size = pool.size();
			// grow takes no arguments, so null parameter and signature arrays are passed.
			client.invoke( name, "grow", null, null );
			assertEquals( size + 1, pool.size() );
			// The adaptor itself is registered as an MBean in the same domain, keyed by its name.
			assertTrue( client.isRegistered( new ObjectName( "Test:name=RmiConnectorServer" ) ) );
		}
		finally {
			client.disconnect();
		}
	}

	@Test
	public void anAdaptorWithoutAClassIsRefused() throws Exception {
		try {
			// The class is checked before the port is read, so this fails before any server is
			// created.
			build( "<adaptor><name>none</name><port>1</port></adaptor>" );
			fail( "adaptor without class" );
		}
		catch ( ConfigurationException expected ) {
		}
	}

	@Test
	public void commandLineToolRunsItsCommands() throws Exception {
		// Commands run in order: 'frobnicate' is unknown and must be reported, and 'bye' ends the
		// session, so the final 'list' must produce no output.
		String commands = "list\nlist pool\ninvoke pool grow\nfrobnicate\nbye\nlist\n";
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int size = pool.size();
		// The tool reads commands from System.in and prints to System.out, so both are swapped
		// here and restored in finally even if main throws.
		System.setIn( new ByteArrayInputStream( commands.getBytes( "UTF-8" ) ) );
		System.setOut( new PrintStream( buf, true ) );
		try {
			CommandLineTool.main( new String[] { "-host", "localhost", "-port", "" + port, "-domain", "Test" } );
		}
		finally {
			System.setIn( in );
			System.setOut( out );
		}
		String text = buf.toString( "UTF-8" );
		assertTrue( text, text.contains( "name=pool pool" ) );
		assertTrue( text, text.contains( "name=RmiConnectorServer" ) );
		assertTrue( text, text.contains( "capacity: \t" ) );
		assertTrue( text, text.contains( "void grow()" ) );
		assertTrue( text, text.contains( "unknown command: 'frobnicate'" ) );
		// Output that ends with the farewell shows the tool stopped at 'bye'.
		assertTrue( text, text.endsWith( "mmmmBye!\nclosing connection\n" ) );
		// Only the single 'invoke pool grow' command changed the pool.
		assertEquals( size + 1, pool.size() );
	}
}
