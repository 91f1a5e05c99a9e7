// Stand-in of the server API: an append-only array of values, read back by fragments.
package com.drabenix.util;

import java.lang.reflect.Array;

public class ChunkArray {
  private final Class<?> m_type;
  private Object m_values;
  private int m_size;

  public ChunkArray(Class<?> type) {
    m_type = type;
    m_values = Array.newInstance(type, 16);
  }

  public synchronized int size() {
    return m_size;
  }

  public synchronized void add(Object value) {
    if (m_size == Array.getLength(m_values)) {
      final Object grown = Array.newInstance(m_type, 2 * m_size);
      System.arraycopy(m_values, 0, grown, 0, m_size);
      m_values = grown;
    }
    Array.set(m_values, m_size++, value);
  }

  /**
   * The largest stored fragment holding the wanted range. On entry position is {from, to}; on
   * return it holds the same range as offsets inside the returned fragment, cut at the size.
   * This stand-in keeps one fragment, so the offsets stay as they were.
   */
  public synchronized Object getLargestFragment(int[] position) {
    position[1] = Math.min(position[1], m_size);
    return m_values;
  }
}
