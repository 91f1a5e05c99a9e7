/*
 * Checks the result module's cache functions end to end by calling them as text through Host.call
 * and comparing the printed output. Host.start starts the plug-in only once for all test classes,
 * so each test uses cache names of its own to stay apart from the others.
 */
package com.drabenix.server.module.result;

import static com.drabenix.server.module.result.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabenix.server.collections.Collection;
import com.drabenix.server.dataobjects.Grant;
import com.drabenix.server.security.TLSPermissionConstant;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.framework.DefaultSystemContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class CacheFunctionsTest {
  @BeforeClass
  public static void start() {
    Host.start();
  }

  @Test
  public void ensureCreatesACacheOnceAndIsExpiredTellsWhetherOneExists() {
    // The first ensure makes the cache and returns true; the repeat finds it and returns false.
    assertEquals("true\n", call("result:ensure(\"e1\")"));
    assertEquals("false\n", call("result:ensure(\"e1\")"));
    // The empty sequence as a name gives an empty boolean, printed as "()".
    assertEquals("()\n", call("result:ensure(())"));
    assertEquals("false\n", call("result:is-expired(\"e1\")"));
    // A name that was never made counts as expired.
    assertEquals("true\n", call("result:is-expired(\"never\")"));
  }

  @Test
  public void aCacheEnsuredWithoutASessionHasNoOriginator() throws Exception {
    final String[] detail = new String[1];
    // start set a session only for the thread that ran it, so this thread has none and the cache's
    // originator is empty.
    final Thread request = new Thread(() -> {
      call("result:ensure(\"n1\")");
      detail[0] = call("result:detail(\"n1\")");
    });
    request.start();
    request.join();
    // The output is the assertion message, so a failure shows the whole detail.
    assertTrue(detail[0], detail[0].contains(" originator=\"\" "));
  }

  @Test
  public void detailShowsExpiryCountOriginatorAndStatus() {
    call("result:ensure(\"d1\")");
    // A new cache shows the default expiry of 30 minutes, no items, the starting user as
    // originator and no groups.
    assertEquals("<detail expires=\"PT30M\" count=\"0\" originator=\"" + System.getProperty("user.name")
        + "\" status=\"complete\"><groups></groups></detail>\n", call("result:detail(\"d1\")"));
    // Nothing is printed for a missing or empty name.
    assertEquals("", call("result:detail(\"never\")"));
    assertEquals("", call("result:detail(())"));
  }

  @Test
  public void setExpirationStoresTheNewExpiry() {
    call("result:ensure(\"x1\")");
    assertEquals("true\n", call("result:set-expiration(\"x1\", \"PT2H\")"));
    assertTrue(call("result:detail(\"x1\")").contains(" expires=\"PT2H\" "));
    assertEquals("false\n", call("result:set-expiration(\"never\", \"PT2H\")"));
    // "P" is rejected while the literal is converted, before the function is invoked.
    assertEquals("error: invalid xs:dayTimeDuration \"P\"\n", call("result:set-expiration(\"x1\", \"P\")"));
  }

  @Test
  public void triggersAreSetOnANewCacheAndDropped() {
    for (String kind : new String[] { "completion", "expiration" }) {
      final String set = "result:set-" + kind + "-trigger(\"t-" + kind + "\", ";
      // Setting a trigger on an unused name makes the cache, as the is-expired check that follows
      // shows.
      assertEquals("true\n", call(set + "\"body\")"));
      assertEquals("false\n", call("result:is-expired(\"t-" + kind + "\")"));
      // Setting () removes the trigger: true while one was there, false the second time.
      assertEquals("true\n", call(set + "())"));
      assertEquals("false\n", call(set + "())"));
    }
  }

  @Test
  public void detailListsTheGroupsOfTheFirstCreateGrantAndIsActiveWhileASaveRuns() throws Exception {
    call("result:ensure(\"g1\")");
    final Collection collection = ResultFunctions.getCollection(new XSString("g1"));
    // Of these grants, detail lists only the groups of the first create grant, a and b; c is left
    // out.
    collection.getPermissions().addGrant(new Grant(1, "readers"));
    collection.getPermissions().addGrant(new Grant(TLSPermissionConstant.DOCUMENT_CREATE_PERMISSION, "a", "b"));
    collection.getPermissions().addGrant(new Grant(TLSPermissionConstant.DOCUMENT_CREATE_PERMISSION, "c"));
    final String detail = "result:detail(\"g1\")";
    assertTrue(call(detail).endsWith("<groups><group>a</group><group>b</group></groups></detail>\n"));

    // A save that has ended leaves the next one shown as active.
    call("result:save(\"g1\", (<a/>), false())");
    Host.await(() -> call(detail).contains("status=\"complete\""));
    // A processor given a target but not yet ended stands for a save still running.
    final ResultProcessor processor = ResultProcessor.create(new DefaultSystemContext());
    processor.target(new XSString("g1"), NullOutputSequence.getInstance(), 0);
    assertTrue(call(detail).contains("status=\"active\""));
    processor.end();
    Host.await(() -> call(detail).contains("status=\"complete\""));
  }
}
