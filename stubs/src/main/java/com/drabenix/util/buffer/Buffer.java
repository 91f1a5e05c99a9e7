// Stand-in of the server API: a char buffer handed out by the allocator.
package com.drabenix.util.buffer;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

public class Buffer {
  private final char[] m_array;

  Buffer(int size) {
    m_array = new char[size];
  }

  public char[] getArray() {
    return m_array;
  }

  public int getOffset() {
    return 0;
  }

  /** A span over the chars from start (inclusive) to end (exclusive), sharing this buffer. */
  public CharArrayReference getSubSequence(int start, int end) {
    return new CharString(m_array, start, end - start);
  }

  /** Nothing is pooled: the chars are never handed to anyone else. */
  public void release() {
  }
}
