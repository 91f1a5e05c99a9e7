// Stand-in of the server API: the server: its adapters, its worker threads (the processor), its name locks.
package com.drabenix.server;

import com.drabenix.error.TLException;
import com.drabenix.server.action.Action;
import com.drabenix.server.adapter.Adapter;
import com.drabenix.server.common.TraceLogMessage;
import com.drabenix.server.database.concurrent.SynchronizationManager;
import com.drabenix.server.names.AdapterId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Server {
  private static final Server INSTANCE = new Server();
  private static final Adapter NATIVE = new Adapter();

  private final Map<Action, String> m_running = new ConcurrentHashMap<Action, String>();
  private final SynchronizationManager m_synchronizationManager = new SynchronizationManager();

  public static Server getInstance() {
    return INSTANCE;
  }

  /** The server has one adapter, "Native". */
  public static Adapter getAdapter(AdapterId id) throws TLException {
    if (!id.toString().equals("Native")) {
      throw new TLException("Unknown adapter " + id + ".");
    }
    return NATIVE;
  }

  /** The server is its own processor. */
  public Server getProcessor() {
    return this;
  }

  /** Runs the action on a worker thread of its own; a failure is logged. */
  public void execute(Action action) {
    m_running.put(action, String.valueOf(action.getId()));
    final Thread worker = new Thread(() -> {
      try {
        action.execute();
        if (!action.wasSuccessful()) {
          TraceLogMessage.error(action.getError());
        }
      } finally {
        m_running.remove(action);
      }
    }, "worker");
    worker.setDaemon(true);
    worker.start();
  }

  /** A running action with that id, or null. */
  public Action findActiveWorker(String id) {
    for (Map.Entry<Action, String> running : m_running.entrySet()) {
      if (running.getValue().equals(id)) {
        return running.getKey();
      }
    }
    return null;
  }

  public Object getServerSynchronizationManager() {
    return m_synchronizationManager;
  }
}
