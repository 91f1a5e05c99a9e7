// Stand-in of the server API: the span of chars every name and text is passed as.
package com.drabenix.util;

public interface CharArrayReference {
  CharArrayReference NULL_REFERENCE = new CharString("");

  char[] getArray();

  int getOffset();

  int getLength();

  int length();

  /** The stand-in pools nothing, so a released span stays readable by whoever copied it. */
  void release();

  CharArrayReference copy(boolean deep);
}
