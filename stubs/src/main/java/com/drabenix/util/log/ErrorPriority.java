// Stand-in of the server API: the error priorities.
package com.drabenix.util.log;

public class ErrorPriority extends Priority {
  public static final Priority ERROR = new ErrorPriority();
  public static final Priority FATAL = new ErrorPriority();
}
