// Stand-in of the server API: xs:boolean.
package com.drabenix.xml.types;

public class XSBoolean extends TypedValue {
  public static final XSBoolean EMPTY = new XSBoolean();
  public static final XSBoolean TRUE = getBoolean(true);
  public static final XSBoolean FALSE = getBoolean(false);

  private boolean m_value;

  public static XSBoolean getBoolean(boolean value) {
    final XSBoolean result = new XSBoolean();
    result.attach(value);
    return result;
  }

  public void attach(boolean value) {
    m_value = value;
    set(String.valueOf(value));
  }

  public boolean getBooleanValue() {
    return m_value;
  }
}
