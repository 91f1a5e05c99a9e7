/*
 * Tests idle paging, which moves a cache's items from memory to disk, together with result:list
 * reading across both places. Host.holdPaging stops or resumes paging for one cache, so a test can
 * fix which items stay in memory. Further tests cover a list waiting on a running save and
 * cancelled, a cache made while paging waits on a list, the diagnostic counts, and a paging
 * failure.
 */
package com.drabenix.server.module.result;

import static com.drabenix.server.module.result.Host.call;
import static com.drabenix.server.module.result.Host.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drabenix.error.TLException;
import com.drabenix.server.xquery.ServerRuntime;
import com.drabenix.util.CancellationRequest;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.DelegatingOutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.framework.DefaultSystemContext;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

public class PagingTest {
  @BeforeClass
  public static void start() {
    Host.start();
  }

  @Test
  public void listJoinsThePagedAndTheInMemoryItemsForAnyStart() throws Exception {
    call("result:save(\"pg\", (<i1/>, <i2/>, <i3/>, <i4/>, <i5/>), false())");
    // The first five are all paged to disk before paging is held, so the next five stay in memory.
    Host.await(() -> ResultCollectionDataSource.getPagingModel("pg").isAllPaged());
    assertTrue(call("result:detail(\"pg\")").contains(" count=\"5\" "));
    Host.holdPaging("pg", true);
    call("result:save(\"pg\", (<i6/>, <i7/>, <i8/>, <i9/>, <i10/>), false())");
    // Start 3 with count 6 runs across the boundary: three items from disk, then three from
    // memory.
    assertEquals("<i3></i3>\n<i4></i4>\n<i5></i5>\n<i6></i6>\n<i7></i7>\n<i8></i8>\n",
        items("result:list(\"pg\", 3, 6)"));
    for (int start = 1; start <= 10; start++) {
      String expected = "";
      // The count is 3, cut off at item 10: start 9 gives i9 and i10, and start 10 gives only i10.
      for (int i = start; i < start + 3 && i <= 10; i++) {
        expected += "<i" + i + "></i" + i + ">\n";
      }
      assertEquals(expected, items("result:list(\"pg\", " + start + ", 3)"));
    }
  }

  /** A list waiting for a save still running stops when it is cancelled. */
  @Test(timeout = 10000)
  public void aListWaitingForTheSaveStopsWhenCancelled() throws Exception {
    final QueryRuntime runtime = new DefaultSystemContext();
    final ResultProcessor processor = ResultProcessor.create(runtime);
    // <a> is stored and setComplete called, but end is not, so the save counts as still running.
    processor.target(new XSString("wt"), NullOutputSequence.getInstance(), 0);
    processor.storeElement(1, null, runtime.getNameTable().get(null, "a"), 0, null, true);
    processor.setComplete();

    final QueryRuntime cancelled = new DefaultSystemContext();
    final AtomicInteger documents = new AtomicInteger();
    // Starting at item 2, the list must wait for a second item to arrive.
    final Thread waiting = new Thread(() -> list(cancelled, "wt", 2, documents::incrementAndGet));
    waiting.start();
    // A non-empty execution stack shows the list has begun; cancelling its top entry is what stops
    // the wait.
    Host.await(() -> !cancelled.getExecutionStack().isEmpty());
    cancelled.getExecutionStack().peek().cancel(new CancellationRequest());
    // b arrives only after the cancel, so the cancelled list must stop without storing any
    // document.
    processor.storeElement(2, null, runtime.getNameTable().get(null, "b"), 0, null, true);
    processor.end();
    waiting.join();
    assertEquals(0, documents.get());
    // A new list still sees both items.
    assertEquals("<a></a>\n<b></b>\n", items("result:list(\"wt\", 1, ())"));
  }

  /** The caches a query makes are made while idle paging waits for a list writing out another. */
  @Test(timeout = 20000)
  public void cachesAreMadeWhilePagingWaitsForAList() throws Exception {
    call("result:ensure(\"bl\")");
    Host.holdPaging("bl", true);
    call("result:save(\"bl\", (<a/>), false())");
    // writing opens once the reader is inside its first document, and written holds it there until
    // the end of the test.
    final CountDownLatch writing = new CountDownLatch(1);
    final CountDownLatch written = new CountDownLatch(1);
    final Thread reader = new Thread(() -> list(new DefaultSystemContext(), "bl", 1, () -> {
      writing.countDown();
      try {
        written.await();
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }));
    reader.start();
    writing.await();
    Host.holdPaging("bl", false);
    // Paging, now released, counts as blocked once the thread named result_cache is in BLOCKED
    // state, held up by the list writing out "bl".
    Host.await(() -> Thread.getAllStackTraces().keySet().stream()
        .anyMatch(t -> t.getName().equals("result_cache") && t.getState() == Thread.State.BLOCKED));
    final Thread ensure = new Thread(() -> call("result:ensure(\"bl2\")"));
    ensure.start();
    // ensure gets 2 s, and made records whether it finished while paging was blocked.
    ensure.join(2000);
    final boolean made = !ensure.isAlive();
    // The reader is released before asserting, so a failure does not leave it waiting.
    written.countDown();
    reader.join();
    assertTrue(made);
  }

  /** result:list(name, start, ()), running onDocument as each document starts. */
  private static void list(QueryRuntime runtime, String name, int first, Runnable onDocument) {
    final XSInteger start = new XSInteger();
    start.attachInteger(first);
    try {
      // The count is an XSInteger with no value, which is the empty sequence, so the list runs to
      // the end.
      ResultFunctions.list(runtime, new DelegatingOutputSequence(NullOutputSequence.getInstance()) {
        // Only the two-argument storeDocument is overridden; it runs as each document the list
        // writes starts.
        public void storeDocument(CharArrayReference uri, PropertyAccessor properties) {
          onDocument.run();
        }
      }, new XSString(name), start, new XSInteger());
    } catch (TLException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void diagnosticListShowsTheEntriesInMemoryThenOnDisk() throws Exception {
    call("result:ensure(\"dg\")");
    Host.holdPaging("dg", true);
    call("result:save(\"dg\", (<i1/>, <i2/>, <i3/>, <i4/>, <i5/>), false())");
    call("result:list(\"dg\", 1, ())");
    // The memory figure must be a positive number, so only its form is checked.
    assertTrue(call("diagnostic:list()").matches("(?s).*<status><in-memory count=\"5\" memory=\"[1-9][0-9]*\">"
        + "</in-memory><on-disk count=\"0\"></on-disk></status>\n.*"));
    Host.holdPaging("dg", false);
    // Once released, paging moves all five to disk and the memory figure drops to 0.
    Host.await(() -> call("diagnostic:list()").contains(
        "<status><in-memory count=\"0\" memory=\"0\"></in-memory><on-disk count=\"5\"></on-disk></status>"));
  }

  @Test
  public void pagingThatFailsToWriteKeepsTheEntriesInMemory() throws Exception {
    call("result:ensure(\"pf\")");
    final PagingModel model = Host.holdPaging("pf", true);
    call("result:save(\"pf\", (<a/>, <b/>), false())");
    call("result:list(\"pf\", 1, ())");
    // Native files of a deleted collection cannot be opened.
    ResultFunctions.getCollection(new XSString("pf")).delete(ServerRuntime.getInstance());
    final ByteArrayOutputStream log = Host.log();
    // page returns false when writing fails; the entries stay counted in memory and none on disk.
    assertFalse(model.page(1000));
    assertEquals(2, model.getInMemoryCount());
    assertEquals(0, model.getOnDiskCount());
    assertTrue(log.toString().contains("Paging failure."));
  }
}
