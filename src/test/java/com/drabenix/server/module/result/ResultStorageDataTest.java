/*
 * Round-trips ResultStorageData through Castor XML. Marshalling writes a namespaced root holding
 * version, expires, originator and compression in that order. Unmarshalling and clone both give
 * equal objects, and isValid requires an originator.
 */
package com.drabenix.server.module.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.exolab.castor.types.Duration;
import org.junit.Test;

public class ResultStorageDataTest {
  @Test
  public void storageDataMarshalsUnmarshalsClonesAndNeedsAnOriginator() throws Exception {
    final ResultStorageData data = new ResultStorageData();
    data.setVersion("1");
    // 1800000 ms is thirty minutes, which is written as PT30M.
    data.setExpires(new Duration(1800000));
    data.setOriginator("tester");
    data.setCompression(0);
    final StringWriter xml = new StringWriter();
    data.marshal(xml);
    // The XML is the assertion message, so a failure shows it.
    assertTrue(xml.toString(), xml.toString().contains("<ResultStorageData xmlns="));
    assertTrue(xml.toString(), xml.toString().contains("<version>1</version><expires>PT30M</expires>"
        + "<originator>tester</originator><compression>0</compression></ResultStorageData>"));
    assertEquals(data, ResultStorageData.unmarshalResultStorageData(new StringReader(xml.toString())));
    assertEquals(data, data.clone());

    assertTrue(data.isValid());
    data.setOriginator(null);
    assertFalse(data.isValid());
  }
}
