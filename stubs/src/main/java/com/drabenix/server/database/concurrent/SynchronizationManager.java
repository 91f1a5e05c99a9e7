// Stand-in of the server API: named locks; a lock is held by one thread at a time.
package com.drabenix.server.database.concurrent;

import com.drabenix.server.entryid.InternalEntryId;

import java.util.HashMap;
import java.util.Map;

public class SynchronizationManager {
  private final Map<String, Long> m_held = new HashMap<String, Long>();
  private long m_lastId;

  /** Waits until no one holds the name in that scope, then holds it; the lock id is returned. */
  public synchronized long acquireNameLock(InternalEntryId scope, String name, int mode, boolean flag) {
    final String key = scope + "/" + name;
    while (m_held.containsKey(key)) {
      try {
        wait();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return 0;
      }
    }
    m_held.put(key, ++m_lastId);
    return m_lastId;
  }

  public synchronized void releaseNameLock(InternalEntryId scope, String name, boolean flag, int mode, long id) {
    m_held.remove(scope + "/" + name, id);
    notifyAll();
  }
}
