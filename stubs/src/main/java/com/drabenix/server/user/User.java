// Stand-in of the server API: a user of the server.
package com.drabenix.server.user;

import com.drabenix.error.server.UserException;

public class User {
  private final String m_loginName;

  public User(String loginName) {
    m_loginName = loginName;
  }

  public String getLoginName() throws UserException {
    if (m_loginName == null) {
      throw new UserException("The user has no login name.");
    }
    return m_loginName;
  }
}
