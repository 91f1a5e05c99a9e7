/*
 * Reads a cache through its collection URI, both whole and with a range, in three states. First
 * all items are in memory with paging held; then all are paged to disk; then paged items are
 * followed by new ones in memory. Each state must yield the same items in save order.
 */
package com.drabenix.server.module.result;

import static com.drabenix.server.module.result.Host.call;
import static com.drabenix.server.module.result.Host.items;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class CollectionQueryTest {
  private static final String COLLECTION = "collection(\"tiginternal:///result/cq\")";

  @BeforeClass
  public static void start() {
    Host.start();
  }

  @Test
  public void aCacheReadsAsACollectionWholeAndBoundedBeforeAndAfterPaging() throws Exception {
    call("result:ensure(\"cq\")");
    Host.holdPaging("cq", true);
    call("result:save(\"cq\", (<i1/>, <i2/>, <i3/>, <i4/>), false())");
    call("result:list(\"cq\", 1, ())");
    final String all = "<i1></i1>\n<i2></i2>\n<i3></i3>\n<i4></i4>\n";
    assertEquals(all, items(COLLECTION));
    // The range picks the second and third items whether the sequence bounds itself or the example
    // filters positions.
    assertEquals("<i2></i2>\n<i3></i3>\n", items(COLLECTION + "[2 to 3]"));

    Host.holdPaging("cq", false);
    Host.await(() -> ResultCollectionDataSource.getPagingModel("cq").isAllPaged());
    assertEquals(all, items(COLLECTION));
    assertEquals("<i2></i2>\n<i3></i3>\n", items(COLLECTION + "[2 to 3]"));

    Host.holdPaging("cq", true);
    call("result:save(\"cq\", (<i5/>), false())");
    call("result:list(\"cq\", 1, ())");
    assertEquals(all + "<i5></i5>\n", items(COLLECTION));
    // The range spans one item on disk and one in memory.
    assertEquals("<i4></i4>\n<i5></i5>\n", items(COLLECTION + "[4 to 5]"));
    // An unknown cache prints nothing.
    assertEquals("", call("collection(\"tiginternal:///result/never\")"));
  }
}
