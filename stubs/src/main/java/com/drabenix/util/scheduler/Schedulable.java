// Stand-in of the server API: work the scheduler runs once it is due.
package com.drabenix.util.scheduler;

public interface Schedulable {
  /** When the work is due; asked again when that time comes, and the work waits on if it moved later. */
  TimeResult schedule() throws SchedulerException;

  void execute();
}
