// Stand-in of the server API: generates ids unique in the server: its prefix and a server-wide counter.
package com.drabenix.xquery.framework;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;

import java.util.concurrent.atomic.AtomicLong;

public class UniqueIdGenerator {
  private static final AtomicLong COUNTER = new AtomicLong();

  private final String m_prefix;
  private final UnsyncStringBuffer m_id = new UnsyncStringBuffer();

  public UniqueIdGenerator(CharArrayReference prefix) {
    m_prefix = prefix.toString();
  }

  /** The returned span is reused by the next call. */
  public synchronized CharArrayReference generate() {
    m_id.clear();
    return m_id.append(m_prefix).append(Long.toString(COUNTER.incrementAndGet()));
  }
}
