package org.cyvitix.util;

/**
 * Thrown when a pool can neither hand out nor create a resource.
 */
public class PoolException extends RuntimeException
{
  public PoolException(String msg)
  {
    super(msg);
  }
}
