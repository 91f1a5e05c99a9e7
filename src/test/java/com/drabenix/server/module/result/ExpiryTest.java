/*
 * Tests when caches expire and what follows: deletion with the expiration trigger run, expiry
 * moved later by a save, expiry taken from a system property, and triggers taken from properties.
 * Trigger runs are checked in text written to System.err, which Host.log captures from the moment
 * it is called.
 */
package com.drabenix.server.module.result;

import static com.drabenix.server.module.result.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExpiryTest {
  @BeforeClass
  public static void start() {
    Host.start();
  }

  private static void awaitExpiry(String name) throws InterruptedException {
    // Polls every 20 ms and fails after 10 s.
    Host.await(() -> call("result:is-expired(\"" + name + "\")").equals("true\n"));
  }

  @Test
  public void aCacheIsDeletedWhenItExpiresAndItsTriggerRuns() throws Exception {
    call("result:save(\"x\", (<a/>), false())");
    call("result:set-expiration-trigger(\"x\", \"gone()\")");
    // Captured before the short expiry is set, so the line the trigger writes at expiry lands in
    // it.
    final ByteArrayOutputStream log = Host.log();
    call("result:set-expiration(\"x\", \"PT1S\")");
    awaitExpiry("x");
    assertEquals("", call("result:list(\"x\", 1, ())"));
    assertTrue(log.toString().contains("Trigger drop-collection of result/x runs: gone()"));
  }

  @Test
  public void openingACacheMovesItsExpiryLater() throws Exception {
    call("result:ensure(\"t\")");
    call("result:set-expiration(\"t\", \"PT2S\")");
    // 1.2 s in, the save opens the cache; 1.3 s later, 2.5 s after the two-second expiry was set,
    // the cache must still be unexpired.
    Thread.sleep(1200);
    call("result:save(\"t\", (<a/>), false())");
    Thread.sleep(1300);
    assertEquals("false\n", call("result:is-expired(\"t\")"));
    awaitExpiry("t");
  }

  @Test
  public void theConfiguredExpiryIsUsedWhenValid() throws Exception {
    try {
      System.setProperty(ResultDataSource.EXPIRY_KEY, "PT2S");
      call("result:ensure(\"v\")");
      assertTrue(call("result:detail(\"v\")").contains(" expires=\"PT2S\" "));
      // "PT" is not a valid duration, so the next cache falls back to the default PT30M and a
      // warning is logged.
      System.setProperty(ResultDataSource.EXPIRY_KEY, "PT");
      final ByteArrayOutputStream log = Host.log();
      call("result:ensure(\"i\")");
      assertTrue(call("result:detail(\"i\")").contains(" expires=\"PT30M\" "));
      assertTrue(log.toString().contains(ResultDataSource.EXPIRY_KEY + " invalid."));
    } finally {
      // Cleared in finally so caches made later, in any test, get the defaults.
      System.clearProperty(ResultDataSource.EXPIRY_KEY);
    }
    call("result:ensure(\"a\")");
    assertTrue(call("result:detail(\"a\")").contains(" expires=\"PT30M\" "));
    // Waits for the two-second cache made above to expire.
    awaitExpiry("v");
  }

  @Test
  public void newCachesGetTheConfiguredTriggers() throws Exception {
    final ByteArrayOutputStream log = Host.log();
    try {
      System.setProperty(ResultDataSource.COMPLETION_TRIGGER_KEY, "done()");
      System.setProperty(ResultDataSource.EXPIRATION_TRIGGER_KEY, "gone()");
      call("result:save(\"dt\", (<a/>), false())");
      call("result:list(\"dt\", 1, ())");
    } finally {
      System.clearProperty(ResultDataSource.COMPLETION_TRIGGER_KEY);
      System.clearProperty(ResultDataSource.EXPIRATION_TRIGGER_KEY);
    }
    assertTrue(log.toString().contains("Trigger after-population of result/dt runs: done()"));
    call("result:set-expiration(\"dt\", \"PT1S\")");
    awaitExpiry("dt");
    assertTrue(log.toString().contains("Trigger drop-collection of result/dt runs: gone()"));
  }
}
