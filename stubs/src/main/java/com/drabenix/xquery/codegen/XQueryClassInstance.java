// Stand-in of the server API: the slots of a generated query class.
package com.drabenix.xquery.codegen;

public class XQueryClassInstance {
  /** Slot of the dynamic context (the query runtime). */
  public static final int DYNAMIC_INDEX = 1;
  /** Slot of the current output sequence. */
  public static final int OUTPUT_INDEX = 2;
}
