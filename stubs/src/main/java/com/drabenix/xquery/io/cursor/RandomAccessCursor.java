// Stand-in of the server API: an input that reads chosen documents by id.
package com.drabenix.xquery.io.cursor;

public interface RandomAccessCursor {
  /** From now on the input reads the documents ids[offset] to ids[offset + length - 1]. */
  void target(String[] ids, int offset, int length);
}
