// Stand-in of the server API: one described entry of an execution stack.
package com.drabenix.util;

public class StackTraceElement {
  public StackTraceElement(String description) {
  }
}
