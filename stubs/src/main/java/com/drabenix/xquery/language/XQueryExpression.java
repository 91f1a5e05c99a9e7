// Stand-in of the server API: a parsed XQuery expression, the source of a compiled one.
package com.drabenix.xquery.language;

import com.drabenix.xml.types.XSBoolean;

public class XQueryExpression {
  /** A boolean literal. */
  public XQueryExpression(XSBoolean literal) {
  }
}
