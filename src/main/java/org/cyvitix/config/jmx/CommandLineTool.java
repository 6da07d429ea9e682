/*
 * Interactive console client that connects to a remote MBean server through an RMI connector and
 * lets a user list the registered MBeans, show one MBean's attributes and operations, and invoke
 * no-argument operations. The constructor sets defaults, overrides them from command-line flags
 * and creates a RemoteConnection for the chosen domain. main then calls connect, runs commandLoop,
 * and closes the connection in a finally block. commandLoop reads lines until input ends or the
 * bye command clears running, and passes each trimmed line to doCommand.
 */
package org.cyvitix.config.jmx;

import com.sun.jdmk.ServiceName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

/**
 * A simple command-line interface to access configurables.
 * 
 */
public class CommandLineTool {
  
  /**
   * Created at the end of the constructor; every remote call in this class goes through it.
   */
  private RemoteConnection connection;
  private String domain;
  private int port;
  private String host;
  /**
   * Connector name passed to connect; it is set only by initDefaults, since no flag changes it.
   */
  private String name;
  /**
   * Cleared by the bye command; commandLoop checks it after each command and returns once it is
   * false.
   */
  private boolean running;

  
  private final void setPort( String port )
    throws NumberFormatException {
  
    // A non-numeric value throws NumberFormatException out of the constructor, before any
    // connection exists.
    this.port = Integer.parseInt( port );
  }
  
  private final void setHost( String host ) {
  
    this.host = host;
  }
  
  private final void setDomain( String domain ) {
  
    this.domain = domain;
  }
  
  private final void usage( PrintStream out ) {
  
    out.print( "usage: " );
    out.println( "java " + getClass().getName() + " [-host hostname [-port port]] [-domain domain]" );
    return;
  }
  
  private final void connect() 
    throws MBeanException, InstanceNotFoundException, ReflectionException {
  
    // With no -host flag the single-name overload is used, so the port only matters when a host is
    // given.
    if ( host == null ) {
    
      connection.connect( name );
    }
    else {

      connection.connect( host, port, name );
    }
  }
  
  private final void list()
    throws Exception {
    
    String [] services = connection.list();
    
    for ( int i = 0; i < services.length; ++i ) {
      
      echo( services[ i ] );
    }
  }
  
  private final void list( String service ) 
    throws Exception {
  
    echo( service );
    
    Attribute [] attributes = connection.getAttributes( service );
    
    echo( "attributes:" );
    
    for ( int i = 0; i < attributes.length; ++i ) {
    
      echo( "" + attributes[ i ].getName() + ": \t" + attributes[ i ].getValue() );
    }
    
    echo( "operations:" );
    
    String [] operations = connection.getOperations( service );
    
    for ( int i = 0; i < operations.length; ++i ) {
      
      echo( operations[ i ] );
    }
  }
  
  private final Object invoke( String service, String cmd )
    throws Exception {
  
    return connection.invoke( service, cmd );
  }
  
  private final void close() {
    
    connection.disconnect();
  }
  
  /**
   * Gets a command, possibly from the console input.
   */
  private final String getCommand( BufferedReader in )
    throws IOException {

    System.out.print( "command > " );
    return in.readLine();
  }
  
  /**
   * Main command loop.
   */
  private final void commandLoop()
    throws IOException {

    BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );    
    String cmd = getCommand( in );
    
    // readLine returns null at end of the input stream, which ends the loop without needing bye.
    while ( cmd != null ) {
    
      cmd = cmd.trim();
      
      try {
      
        doCommand( cmd );
      }
      catch ( Exception exc ) {
      
        // Any exception from a command, such as an invoke line missing its tokens, is printed and
        // the loop keeps reading.
        error( exc ); 
      }
      
      if ( !running ) {
          
        return;
      }
      
      cmd = getCommand( in );
    }
  }
  
  /**
   * Parses and evaluates a command.
   */
  private final void doCommand( String cmd )
    throws Exception {

    // ignore empty input
    if ( cmd.equals( "" ) ) {
    
      return;
    }

    if ( cmd.equals( "bye" ) ) {
    
      echo( "mmmmBye!" );
      running = false;
      return;
    }

    // The exact match must come before the prefix test below, because for the bare word "list"
    // substring(5) would be out of range.
    if ( cmd.equals( "list" ) ) {
    
      echo( "services:" );
      list();
      return;
    }

    if ( cmd.startsWith( "list" ) ) {

      // For example "list Logger" gives substring(5) = "Logger", and trim removes any extra
      // spaces.
      String service = cmd.substring( "list ".length() ).trim();
      list( service );
      return;
    }
    
    if ( cmd.startsWith( "invoke" ) ) {
    
      // For example "invoke Logger reset" yields the tokens "Logger" and "reset"; extra tokens are
      // ignored, and missing ones make nextToken throw NoSuchElementException, which commandLoop
      // reports.
      StringTokenizer tok = new StringTokenizer( cmd.substring( "invoke ".length() ) );
      String service = tok.nextToken();
      String action = tok.nextToken();

      echo( "invoking command '" + action + '\'' );
      echo( "on service '" + service + '\'' );

      // The value returned by the operation is not printed.
      invoke( service, action );
      return;
    }

    if ( cmd.equals( "help" ) ) {
    
      echo( "available commands:" );
      echo( "> list" );
      echo( "\t list all available configurables" );
      echo( "> list [servicename]" );
      echo( "\t list attributes of named service" );
      echo( "> invoke [servicename] [command]" );
      echo( "\t invoke command on service" );
      echo( "> bye" );
      echo( "\t exit client" );
      return;
    }

    echo( "unknown command: '" + cmd + '\'' );
    echo( "try 'help' for help" );
    return;
  }
  
  /**
   * Main - creates a Configuration client and starts the command loop.
   */
  public static void main( String args[] ) {

    echo( "hello" );
    
    CommandLineTool cmd = new CommandLineTool( args );
    
    try {
    
      // connect must succeed before the loop; if it throws, the loop never runs and the finally
      // block still closes.
      cmd.connect();      
      cmd.commandLoop();
    }
    catch ( Exception exc ) {
    
      echo( "caught exception: " );
      exc.printStackTrace();
    }
    finally {

      echo( "closing connection" );
      // Runs even when connect failed, so disconnect is called on a client that may never have
      // connected.
      cmd.close();
    }
  }
  
  /**
   * Convenience method to output a line of text.
   * @param msg the message to print.
   */
  private final static void echo( String msg ) {

    System.out.println( msg ); 
  }
  
  private final static void error( Throwable error ) {
  
    System.err.println( "error:" );
    error.printStackTrace();
    return;
  }
  
  private final void initDefaults() {

    // Default domain; services are addressed as "domain:name=service" by RemoteConnection.
    domain = "TagBox";
    port = ServiceName.RMI_CONNECTOR_PORT;
    host = null;
    name = "name=RmiConnectorServer";
    running = true;
    
    return;
  }
  
  public CommandLineTool( String [] args ) {

    initDefaults();
    
    // Each flag consumes the following argument through ++i; for example "-host h -port 9000" sets
    // host to "h" and port to 9000.
    for ( int i = 0; i < args.length; ++i ) {

      if ( "-port".equalsIgnoreCase( args[ i ] ) ) {

        setPort( args[ ++i ] );
      }
      else if ( "-host".equalsIgnoreCase( args[ i ] ) ) {

        setHost( args[ ++i ] );
      }
      else if ( "-domain".equalsIgnoreCase( args[ i ] ) ) {

        setDomain( args[ ++i ] );
      }
      else {
      
        // An unrecognised argument prints usage and stops parsing the rest, but construction still
        // finishes with the values read so far.
        usage( System.out );
        break;
      }
    }

    // Built after parsing so that it receives the final domain value.
    connection = new RemoteConnection( domain );
  }
}
