// Stand-in of the server API: the state of the request each thread serves.
package com.drabenix.server.common;

import com.drabenix.server.session.Session;

public class RequestStateManager {
  private static final RequestStateManager INSTANCE = new RequestStateManager();
  private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();

  public static RequestStateManager getInstance() {
    return INSTANCE;
  }

  /** The session of the request this thread serves, or null. */
  public static Session getUserSession() {
    return SESSION.get();
  }

  public static void setUserSession(Session session) {
    SESSION.set(session);
  }
}
