// Stand-in of the server API: a named server entity.
package com.drabenix.server.names;

public class Id {
  public static final Id NO_ID = new Id("");

  private final String m_id;

  public Id(String id) {
    m_id = id;
  }

  public String getId() {
    return m_id;
  }

  @Override
  public boolean equals(Object other) {
    return other != null && other.getClass() == getClass() && other.toString().equals(toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return m_id;
  }
}
