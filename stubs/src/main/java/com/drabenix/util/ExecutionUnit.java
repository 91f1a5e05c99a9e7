// Stand-in of the server API: work pushed on an execution stack, which can be cancelled.
package com.drabenix.util;

public interface ExecutionUnit {
  /** Asks the work to stop. */
  void cancel(CancellationRequest cancellationRequest);
}
