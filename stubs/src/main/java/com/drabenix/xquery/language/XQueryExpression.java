// Stand-in of the server API: a parsed XQuery expression, the source of a compiled one.
package com.drabenix.xquery.language;

import com.drabenix.xml.types.XSBoolean;

public class XQueryExpression {
  private final XSBoolean m_literal;

  /** A boolean literal. */
  public XQueryExpression(XSBoolean literal) {
    m_literal = literal;
  }

  @Override
  public String toString() {
    return String.valueOf(m_literal);
  }
}
