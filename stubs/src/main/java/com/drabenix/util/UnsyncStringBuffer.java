// Stand-in of the server API: a growable span.
package com.drabenix.util;

public class UnsyncStringBuffer extends CharString {
  public UnsyncStringBuffer() {
    this("");
  }

  public UnsyncStringBuffer(String value) {
    super(value);
  }

  /** Appends nothing for null, so an absent value writes as empty text. */
  public UnsyncStringBuffer append(String value) {
    return value == null ? this : append(value.toCharArray(), 0, value.length());
  }

  public UnsyncStringBuffer append(char value) {
    return append(new char[] { value }, 0, 1);
  }

  public UnsyncStringBuffer append(CharArrayReference value) {
    return append(value.getArray(), value.getOffset(), value.length());
  }

  public UnsyncStringBuffer append(char[] array, int offset, int length) {
    if (m_offset + m_length + length > m_array.length) {
      final char[] grown = new char[Math.max(16, 2 * (m_length + length))];
      System.arraycopy(m_array, m_offset, grown, 0, m_length);
      m_array = grown;
      m_offset = 0;
    }
    System.arraycopy(array, offset, m_array, m_offset + m_length, length);
    m_length += length;
    return this;
  }

  public void deleteLast(int count) {
    m_length -= count;
  }

  public void clear() {
    m_length = 0;
  }
}
