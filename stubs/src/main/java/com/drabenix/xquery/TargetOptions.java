// Stand-in of the server API: options of a write target.
package com.drabenix.xquery;

public class TargetOptions {
  public static final int INSERT_SINGLE_THREADED = 1;
}
