// Stand-in of the server API: when a schedulable is due.
package com.drabenix.util.scheduler;

public class TimeResult {
  final long m_time;

  /** Due at time (milliseconds since the epoch), to run for at most timeLimit (-1: no limit). */
  public TimeResult(long time, int timeLimit) {
    m_time = time;
  }
}
