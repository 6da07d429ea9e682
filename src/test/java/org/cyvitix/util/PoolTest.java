/*
 * Tests Pool and MinMaxPool: growth by constructor or factory method, handing out released
 * resources in order, capacity limits, retries with waits, a race for the last resource, and a
 * background keeper of free resources.
 */
package org.cyvitix.util;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class PoolTest
{
  @Test
  public void growsAndHandsOutInRotation() throws Exception
  {
    // Each new resource is a new StringBuffer("x").
    Pool pool = new Pool(StringBuffer.class.getConstructor(new Class[] { String.class }),
			 new Object[] { "x" });
    Object first = pool.get();
    Object second = pool.get();
    assertNotSame(first, second);
    assertEquals(2, pool.size());
    assertEquals(0, pool.free());
    pool.release(first);
    pool.release(second);
    // Released resources come back in the order they were released.
    assertSame(first, pool.get());
    assertSame(second, pool.get());
    // Removing one resource and adding an outside object keeps the size at 2.
    pool.remove(first);
    pool.add("added");
    assertEquals(2, pool.size());
    pool.clear();
    assertEquals(0, pool.size());
  }

  @Test
  public void growsByFactoryMethodUpToItsCapacity() throws Exception
  {
    // Resources come from calling concat("!") on "7", so the first one is "7!".
    Pool pool = new Pool("7", String.class.getMethod("concat", new Class[] { String.class }),
			 new Object[] { "!" });
    pool.setCapacity(1);
    assertEquals("7!", pool.get());
    try {
      // At capacity, both grow and add throw PoolException.
      pool.grow();
      fail("at capacity");
    } catch (PoolException expected) {
    }
    try {
      pool.add("more");
      fail("at capacity");
    } catch (PoolException expected) {
    }
    // A capacity lowered below the current size also blocks grow.
    pool.setCapacity(0);
    try {
      pool.grow();
      fail("above a lowered capacity");
    } catch (PoolException expected) {
    }
  }

  @Test
  public void getGivesUpAfterItsRetries() throws Exception
  {
    Pool pool = new Pool("java.lang.StringBuffer");
    pool.setCapacity(1);
    // Two tries with 10 ms waits, so the failing get is expected to take at least 20 ms.
    pool.setRetry(2);
    pool.setWait(10);
    pool.get();
    long start = System.currentTimeMillis();
    try {
      pool.get();
      fail("no resource left");
    } catch (PoolException expected) {
      assertEquals("resource unavailable, tried 2 times", expected.getMessage());
    }
    assertTrue(System.currentTimeMillis() - start >= 20);
  }

  @Test(timeout = 10000)
  public void concurrentGetsNeverShareTheLastResource() throws Exception
  {
    final CountDownLatch checked = new CountDownLatch(1);
    // The first availability check counts the latch down and then sleeps 300 ms. This widens the
    // gap between the check and the hand-out so that the main thread's get falls inside it.
    final Pool pool = new Pool("java.lang.StringBuffer") {
	protected boolean resourceAvailable() {
	  boolean available = super.resourceAvailable();
	  if (checked.getCount() > 0) {
	    checked.countDown();
	    try {
	      Thread.sleep(300);
	    } catch (InterruptedException ie) {
	    }
	  }
	  return available;
	}
      };
    pool.setCapacity(1);
    // With no retries, a get that finds nothing throws at once instead of waiting.
    pool.setRetry(0);
    final Object[] got = new Object[1];
    Thread first = new Thread() {
	public void run() {
	  got[0] = pool.get();
	}
      };
    first.start();
    // Waits until the first thread is inside its availability check before competing with it.
    checked.await();
    try {
      // Must fail: the one resource allowed is already claimed by the first thread, even though
      // that get hasn't returned yet.
      pool.get();
      fail("the only resource is being handed to the first thread");
    } catch (PoolException expected) {
    }
    first.join();
    assertNotNull(got[0]);
  }

  @Test
  public void minMaxPoolKeepsFreeResourcesInRange() throws Exception
  {
    MinMaxPool pool = new MinMaxPool("java.lang.StringBuffer");
    // The loops below poll in 10 ms steps for up to five seconds.
    pool.setSleep(10);
    pool.setCapacity(1);
    // Two free resources are wanted but the capacity allows one, so the pool must stop at size 1.
    pool.setMinimumFree(2);
    for (int i = 0; i < 500 && pool.size() < 1; i++)
      Thread.sleep(10);
    // The extra 100 ms checks that the pool stays at its capacity after reaching it.
    Thread.sleep(100);
    assertEquals(1, pool.size());
    // The grower keeps going once the full pool is given room.
    pool.setCapacity(10);
    for (int i = 0; i < 500 && pool.free() < 2; i++)
      Thread.sleep(10);
    assertEquals(2, pool.free());

    pool.setMinimumFree(0);
    // With at most one free resource allowed, releasing the second of two drops one, which leaves
    // size 1.
    pool.setMaximumFree(1);
    Object a = pool.get();
    Object b = pool.get();
    pool.release(a);
    pool.release(b);
    assertEquals(1, pool.free());
    assertEquals(1, pool.size());
  }
}
