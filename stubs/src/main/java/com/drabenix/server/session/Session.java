// Stand-in of the server API: a user's session.
package com.drabenix.server.session;

import com.drabenix.server.user.User;

public class Session {
  private final User m_user;

  public Session(User user) {
    m_user = user;
  }

  public User getUser() {
    return m_user;
  }
}
