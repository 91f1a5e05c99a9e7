package com.drabenix.server.module.result;

import static com.drabenix.server.module.result.Host.call;
import static com.drabenix.server.module.result.Host.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveListTest {
  @BeforeClass
  public static void start() {
    Host.start();
  }

  @Test
  public void saveReturnsAndCachesItemsThatListPrintsInSaveOrder() {
    final String items = "<a>1</a>\n<b x=\"2\"></b>\n<c><d></d>text<!--note--></c>\n";
    assertEquals(items, call("result:save(\"s1\", (<a>1</a>, <b x=\"2\"/>, <c><d/>text<!--note--></c>), true())"));
    // Straight after the save, list waits for it.
    final String listed = call("result:list(\"s1\", 1, ())");
    assertTrue(listed, listed.matches("(document\\(\"xdms://saved/s1/\\d+\"\\) [^\n]+\n){3}"));
    assertEquals(items, items("result:list(\"s1\", 1, ())"));
    assertTrue(call("result:detail(\"s1\")").contains(" originator=\"" + System.getProperty("user.name") + "\" "));

    assertEquals("", call("result:save(\"s2\", (<e/>), false())"));
    assertEquals("<e></e>\n", items("result:list(\"s2\", 1, ())"));
  }

  @Test
  public void listWritesCountDocumentsFromStart() {
    call("result:save(\"l1\", (<i1/>, <i2/>, <i3/>, <i4/>), false())");
    assertEquals("<i2></i2>\n<i3></i3>\n", items("result:list(\"l1\", 2, 2)"));
    assertEquals("<i1></i1>\n", items("result:list(\"l1\", 0, 1)"));
    assertEquals("<i3></i3>\n<i4></i4>\n", items("result:list(\"l1\", 3, ())"));
    assertEquals("", items("result:list(\"l1\", 5, ())"));
    assertEquals("", call("result:list(\"never\", 1, ())"));
  }

  @Test
  public void clearEmptiesTheCacheBeforeAndAfterPaging() throws Exception {
    call("result:save(\"c1\", (<a/>, <b/>), false())");
    call("result:list(\"c1\", 1, ())");
    assertEquals("true\n", call("result:clear(\"c1\")"));
    assertEquals("", call("result:list(\"c1\", 1, ())"));
    assertEquals("false\n", call("result:clear(\"never\")"));

    call("result:save(\"c1\", (<a/>, <b/>), false())");
    Host.await(() -> ResultCollectionDataSource.getPagingModel("c1").isAllPaged());
    assertEquals("true\n", call("result:clear(\"c1\")"));
    assertEquals("", call("result:list(\"c1\", 1, ())"));
    assertTrue(call("result:detail(\"c1\")").contains(" count=\"0\" "));
  }

  @Test
  public void theCompletionTriggerRunsOnceAfterTheSave() {
    call("result:set-completion-trigger(\"p1\", \"done()\")");
    final ByteArrayOutputStream log = Host.log();
    call("result:save(\"p1\", (<a/>, <b/>), false())");
    call("result:list(\"p1\", 1, ())");
    assertEquals(1, log.toString().split("Trigger after-population of result/p1 runs: done\\(\\)", -1).length - 1);
  }
}
