/*
 * Static logging helpers that prefix each message with a level and, when one is given, a location.
 * All of them print through the single print method, one line to standard error.
 */
package org.cyvitix.util;

/**
 * Plain logging: each call writes one line to standard error.
 */
public class Log
{
  public static void trace(String msg)
  {
    print("TRACE", null, msg);
  }

  public static void trace(String where, String msg)
  {
    print("TRACE", where, msg);
  }

  public static void warning(String msg)
  {
    print("WARNING", null, msg);
  }

  public static void warning(String where, String msg)
  {
    print("WARNING", where, msg);
  }

  public static void error(String where, String msg)
  {
    print("ERROR", where, msg);
  }

  public static void exception(Throwable exc)
  {
    print("EXCEPTION", null, exc.toString());
  }

  public static void exception(Throwable exc, String msg)
  {
    // The message takes the place of the location here, so it appears before the colon and the
    // exception text follows it.
    print("EXCEPTION", msg, exc.toString());
  }

  /**
   * Gives, for example, "WARNING Pool::get(): no free resources...".
   */
  private static void print(String level, String where, String msg)
  {
    StringBuffer line = new StringBuffer(level);
    // Without a location the line is just the level and the message, for example "TRACE started".
    if (where != null)
      line.append(' ').append(where).append(':');
    line.append(' ').append(msg);
    System.err.println(line.toString());
  }
}
