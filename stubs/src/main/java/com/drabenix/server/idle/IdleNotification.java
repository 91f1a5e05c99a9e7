// Stand-in of the server API: calls execute() every interval seconds while registered.
package com.drabenix.server.idle;

import com.drabenix.error.TLException;

public abstract class IdleNotification {
  private final String m_name;
  private final int m_interval;
  private Thread m_thread;

  public IdleNotification(String name, int interval, boolean isRepeated, boolean isExclusive) {
    m_name = name;
    m_interval = interval;
  }

  public abstract void execute();

  public synchronized void registerForIdleTime() throws TLException {
    m_thread = new Thread(() -> {
      try {
        for (;;) {
          Thread.sleep(m_interval * 1000L);
          execute();
        }
      } catch (InterruptedException e) {
        // unregistered
      }
    }, m_name);
    m_thread.setDaemon(true);
    m_thread.start();
  }

  public synchronized void unregister() throws TLException {
    if (m_thread != null) {
      m_thread.interrupt();
      m_thread = null;
    }
  }
}
