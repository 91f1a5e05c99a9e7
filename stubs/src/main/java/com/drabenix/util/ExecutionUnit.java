// Stand-in of the server API: work pushed on an execution stack, which can be cancelled.
package com.drabenix.util;

import java.io.IOException;
import java.io.Writer;

public interface ExecutionUnit {
  StackTraceElement getStackTraceElement();

  void describe(Writer output) throws IOException;

  void cancel(CancellationRequest request);

  boolean isInteractive();
}
