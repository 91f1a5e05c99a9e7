package com.drabenix.server.module.result;

import static com.drabenix.server.module.result.Host.call;
import static com.drabenix.server.module.result.Host.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drabenix.server.xquery.ServerRuntime;
import com.drabenix.xml.types.XSString;

import java.io.ByteArrayOutputStream;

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
    Host.await(() -> ResultCollectionDataSource.getPagingModel("pg").isAllPaged());
    assertTrue(call("result:detail(\"pg\")").contains(" count=\"5\" "));
    Host.holdPaging("pg", true);
    call("result:save(\"pg\", (<i6/>, <i7/>, <i8/>, <i9/>, <i10/>), false())");
    assertEquals("<i3></i3>\n<i4></i4>\n<i5></i5>\n<i6></i6>\n<i7></i7>\n<i8></i8>\n",
        items("result:list(\"pg\", 3, 6)"));
    for (int start = 1; start <= 10; start++) {
      String expected = "";
      for (int i = start; i < start + 3 && i <= 10; i++) {
        expected += "<i" + i + "></i" + i + ">\n";
      }
      assertEquals(expected, items("result:list(\"pg\", " + start + ", 3)"));
    }
  }

  @Test
  public void diagnosticListShowsTheEntriesInMemoryThenOnDisk() throws Exception {
    call("result:ensure(\"dg\")");
    Host.holdPaging("dg", true);
    call("result:save(\"dg\", (<i1/>, <i2/>, <i3/>, <i4/>, <i5/>), false())");
    call("result:list(\"dg\", 1, ())");
    assertTrue(call("diagnostic:list()").matches("(?s).*<status><in-memory count=\"5\" memory=\"[1-9][0-9]*\">"
        + "</in-memory><on-disk count=\"0\"></on-disk></status>\n.*"));
    Host.holdPaging("dg", false);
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
    assertFalse(model.page(1000));
    assertEquals(2, model.getInMemoryCount());
    assertEquals(0, model.getOnDiskCount());
    assertTrue(log.toString().contains("Paging failure."));
  }
}
