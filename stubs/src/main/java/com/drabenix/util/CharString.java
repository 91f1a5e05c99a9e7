// Stand-in of the server API: an immutable span over a char array; equal to any span with the same chars.
package com.drabenix.util;

public class CharString implements CharArrayReference {
  protected char[] m_array;
  protected int m_offset;
  protected int m_length;

  public CharString(String value) {
    this(value.toCharArray(), 0, value.length());
  }

  public CharString(char[] array, int offset, int length) {
    m_array = array;
    m_offset = offset;
    m_length = length;
  }

  public char[] getArray() {
    return m_array;
  }

  public int getOffset() {
    return m_offset;
  }

  public int getLength() {
    return m_length;
  }

  public int length() {
    return m_length;
  }

  public void release() {
  }

  public CharArrayReference copy(boolean deep) {
    return new CharString(toString());
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof CharArrayReference && toString().equals(other.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return new String(m_array, m_offset, m_length);
  }
}
