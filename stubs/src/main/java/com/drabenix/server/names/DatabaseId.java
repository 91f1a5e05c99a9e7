// Stand-in of the server API: a database's name; internal databases are the server's own.
package com.drabenix.server.names;

public class DatabaseId extends Id {
  private final boolean m_isInternal;

  public DatabaseId(String name, boolean isInternal) {
    super(name);
    m_isInternal = isInternal;
  }

  public boolean isInternal() {
    return m_isInternal;
  }
}
