// Stand-in of the server API: an XML Schema value, held as its lexical form, or empty.
package com.drabenix.xml.types;

import com.drabenix.util.CharString;

public abstract class TypedValue extends CharString {
  private boolean m_isEmpty = true;

  protected TypedValue() {
    super("");
  }

  public boolean isEmpty() {
    return m_isEmpty;
  }

  public void makeEmpty() {
    set("");
    m_isEmpty = true;
  }

  /** Holds the given lexical form as the value. */
  protected void set(String lexical) {
    m_array = lexical.toCharArray();
    m_offset = 0;
    m_length = m_array.length;
    m_isEmpty = false;
  }
}
