// Stand-in of the server API: the grants of a collection; none unless given.
package com.drabenix.server.dataobjects;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GrantList {
  private final List<Grant> m_grants = new CopyOnWriteArrayList<Grant>();

  public void addGrant(Grant grant) {
    m_grants.add(grant);
  }

  public int getGrantCount() {
    return m_grants.size();
  }

  public Grant getGrant(int index) {
    return m_grants.get(index);
  }
}
