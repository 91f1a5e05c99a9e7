// Stand-in of the server API: xs:integer.
package com.drabenix.xml.types;

public class XSInteger extends TypedValue {
  private long m_value;

  public void attachLong(long value) {
    m_value = value;
    set(Long.toString(value));
  }

  public void attachInteger(int value) {
    attachLong(value);
  }

  public int getIntegerValue() {
    return (int) m_value;
  }
}
