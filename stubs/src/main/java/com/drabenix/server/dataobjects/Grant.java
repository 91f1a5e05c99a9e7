// Stand-in of the server API: a permission granted to groups.
package com.drabenix.server.dataobjects;

public class Grant {
  private final int m_permission;
  private final String[] m_groups;

  public Grant(int permission, String... groups) {
    m_permission = permission;
    m_groups = groups;
  }

  public int getPermission() {
    return m_permission;
  }

  public int getGroupCount() {
    return m_groups.length;
  }

  public String getGroup(int index) {
    return m_groups[index];
  }
}
