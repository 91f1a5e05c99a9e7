// Stand-in of the server API: input helpers.
package com.drabenix.xquery.io;

public class InputUtility {
  /** The stand-in's sequences are ready to read as they are loaded. */
  public static void setupForRead(InputSequence in) {
  }
}
