// Stand-in of the server API: a boolean holder.
package com.drabenix.util;

public class MutableBoolean {
  private boolean m_value;

  public MutableBoolean(boolean value) {
    m_value = value;
  }

  public boolean getBooleanValue() {
    return m_value;
  }

  public void setBooleanValue(boolean value) {
    m_value = value;
  }
}
