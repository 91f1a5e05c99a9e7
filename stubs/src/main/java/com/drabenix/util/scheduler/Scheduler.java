// Stand-in of the server API: runs each registered schedulable once its time has passed.
package com.drabenix.util.scheduler;

import com.drabenix.error.TLException;
import com.drabenix.server.common.TraceLogMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Scheduler {
  private static final Scheduler INSTANCE = new Scheduler();

  private final Map<Long, Thread> m_waiting = new ConcurrentHashMap<Long, Thread>();
  private final AtomicLong m_lastId = new AtomicLong();

  public static Scheduler getInstance() {
    return INSTANCE;
  }

  /** The id the registration is cancelled by. */
  public long register(Schedulable schedulable) throws TLException, InterruptedException {
    final long id = m_lastId.incrementAndGet();
    final Thread waiter = new Thread(() -> {
      try {
        for (long wait; (wait = schedulable.schedule().m_time - System.currentTimeMillis()) > 0;) {
          Thread.sleep(wait);
        }
        if (m_waiting.remove(id) != null) {
          schedulable.execute();
        }
      } catch (InterruptedException e) {
        // deregistered
      } catch (SchedulerException e) {
        m_waiting.remove(id);
        TraceLogMessage.error(e);
      }
    }, "scheduler");
    waiter.setDaemon(true);
    m_waiting.put(id, waiter);
    waiter.start();
    return id;
  }

  public void deregister(long id) {
    final Thread waiter = m_waiting.remove(id);
    if (waiter != null) {
      waiter.interrupt();
    }
  }
}
