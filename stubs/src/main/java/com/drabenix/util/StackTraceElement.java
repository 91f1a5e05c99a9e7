// Stand-in of the server API: one described entry of an execution stack.
package com.drabenix.util;

public class StackTraceElement {
  private final String m_description;

  public StackTraceElement(String description) {
    m_description = description;
  }

  @Override
  public String toString() {
    return m_description;
  }
}
