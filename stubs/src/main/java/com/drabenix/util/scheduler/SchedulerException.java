// Stand-in of the server API: a scheduling failure.
package com.drabenix.util.scheduler;

import com.drabenix.error.TLException;

public class SchedulerException extends TLException {
  public SchedulerException(String message) {
    super(message);
  }
}
