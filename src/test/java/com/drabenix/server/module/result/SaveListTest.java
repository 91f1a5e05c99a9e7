/*
 * Tests the result module's save, list, clear, detail and completion-trigger functions by running
 * XQuery text through Host.call and Host.items, and drives one ResultProcessor directly.
 * Host.start runs once for the whole class, so caches made by one test are still there in the
 * next. Each test therefore saves only under cache names no other test saves to. The expected
 * strings show how items are written back: one item per line, and empty elements with both start
 * and end tags.
 */
package com.drabenix.server.module.result;

import static com.drabenix.server.module.result.Host.call;
import static com.drabenix.server.module.result.Host.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.framework.DefaultSystemContext;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveListTest {
  /**
   * Runs once before all tests, not before each one, so cache state carries across tests.
   */
  @BeforeClass
  public static void start() {
    Host.start();
  }

  @Test
  public void saveReturnsAndCachesItemsThatListPrintsInSaveOrder() {
    // Text, comments and nested elements come back in place; <b x="2"/> is written as <b
    // x="2"></b>.
    final String items = "<a>1</a>\n<b x=\"2\"></b>\n<c><d></d>text<!--note--></c>\n";
    // With true() as the third argument, save returns the saved items; the false() save below
    // returns nothing.
    assertEquals(items, call("result:save(\"s1\", (<a>1</a>, <b x=\"2\"/>, <c><d/>text<!--note--></c>), true())"));
    // Straight after the save, list waits for it.
    final String listed = call("result:list(\"s1\", 1, ())");
    assertTrue(listed, listed.matches("(document\\(\"xdms://saved/s1/\\d+\"\\) [^\n]+\n){3}"));
    // items over the same list call gives back the content itself, in the order it was saved.
    assertEquals(items, items("result:list(\"s1\", 1, ())"));
    // detail records the JVM's user.name property as originator; the spaces around it make this
    // match a whole attribute.
    assertTrue(call("result:detail(\"s1\")").contains(" originator=\"" + System.getProperty("user.name") + "\" "));

    assertEquals("", call("result:save(\"s2\", (<e/>), false())"));
    assertEquals("<e></e>\n", items("result:list(\"s2\", 1, ())"));
  }

  /** One processor targeted at one cache, then another, then ended, reset and used again. */
  @Test(timeout = 10000)
  public void aProcessorSavesIntoEachCacheItIsTargetedAt() throws Exception {
    // This runtime is separate from the one Host uses, yet result:list below still sees what it
    // saves.
    final QueryRuntime runtime = new DefaultSystemContext();
    final ResultProcessor processor = ResultProcessor.create(runtime);
    processor.target(new XSString("t1"), NullOutputSequence.getInstance(), 0);
    processor.storeElement(1, null, runtime.getNameTable().get(null, "a"), 0, null, true);
    // Retargeted with no end in between: the checks below show a stays only in t1 and b goes only
    // to t2.
    processor.target(new XSString("t2"), NullOutputSequence.getInstance(), 0);
    processor.storeElement(2, null, runtime.getNameTable().get(null, "b"), 0, null, true);
    processor.end();
    assertEquals("<a></a>\n", items("result:list(\"t1\", 1, ())"));
    assertEquals("<b></b>\n", items("result:list(\"t2\", 1, ())"));

    // After reset, initialize(runtime) makes the processor usable again, and it returns the
    // processor so target can be chained.
    processor.reset();
    processor.initialize(runtime).target(new XSString("t2"), NullOutputSequence.getInstance(), 0);
    processor.storeElement(3, null, runtime.getNameTable().get(null, "c"), 0, null, true);
    processor.end();
    // t2 keeps b from the first round and gains c, so targeting a cache that already has items
    // appends to it.
    assertEquals("<b></b>\n<c></c>\n", items("result:list(\"t2\", 1, ())"));
  }

  @Test
  public void listWritesCountDocumentsFromStart() {
    call("result:save(\"l1\", (<i1/>, <i2/>, <i3/>, <i4/>), false())");
    // start is 1-based and count caps the number of items: start 2, count 2 gives the 2nd and 3rd
    // of four.
    assertEquals("<i2></i2>\n<i3></i3>\n", items("result:list(\"l1\", 2, 2)"));
    // start 0 with count 1 still gives i1, so 0 acts as the first position here.
    assertEquals("<i1></i1>\n", items("result:list(\"l1\", 0, 1)"));
    // An empty count lists from start to the end: start 3 gives i3 and i4.
    assertEquals("<i3></i3>\n<i4></i4>\n", items("result:list(\"l1\", 3, ())"));
    // A start past the last item (5 of 4) gives empty output, not an error.
    assertEquals("", items("result:list(\"l1\", 5, ())"));
    assertEquals("", call("result:list(\"never\", 1, ())"));
  }

  @Test
  public void clearEmptiesTheCacheBeforeAndAfterPaging() throws Exception {
    call("result:save(\"c1\", (<a/>, <b/>), false())");
    // This list starts paging c1 before the first clear.
    call("result:list(\"c1\", 1, ())");
    // clear prints true for a cache that existed and false for one that never did.
    assertEquals("true\n", call("result:clear(\"c1\")"));
    assertEquals("", call("result:list(\"c1\", 1, ())"));
    assertEquals("false\n", call("result:clear(\"never\")"));

    call("result:save(\"c1\", (<a/>, <b/>), false())");
    // Waits until every item of c1 is paged, so this clear runs only after paging is done.
    Host.await(() -> ResultCollectionDataSource.getPagingModel("c1").isAllPaged());
    assertEquals("true\n", call("result:clear(\"c1\")"));
    assertEquals("", call("result:list(\"c1\", 1, ())"));
    // detail still answers for the cleared cache, with a count of zero.
    assertTrue(call("result:detail(\"c1\")").contains(" count=\"0\" "));
  }

  @Test
  public void theCompletionTriggerRunsOnceAfterTheSave() {
    // Set before the save, so the save has an after-population trigger to run.
    call("result:set-completion-trigger(\"p1\", \"done()\")");
    final ByteArrayOutputStream log = Host.log();
    call("result:save(\"p1\", (<a/>, <b/>), false())");
    // As in the first test, list waits for the save to finish before the log is read.
    call("result:list(\"p1\", 1, ())");
    // split with limit -1 keeps trailing empty strings, so the number of pieces minus one is the
    // number of matches: one run gives 2 pieces, which is 1.
    assertEquals(1, log.toString().split("Trigger after-population of result/p1 runs: done\\(\\)", -1).length - 1);
  }
}
