// Stand-in of the server API: the names of the extensions sequences may offer.
package com.drabenix.xquery;

import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;

public class XQueryFeatures {
  private static final QNameTable FEATURES = new QNameTable();

  public static QName register(String namespace, String localName) {
    return FEATURES.get(namespace, localName);
  }
}
