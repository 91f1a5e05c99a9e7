// Stand-in of the server API: runs the action it wraps with system rights, the same way as a transaction.
package com.drabenix.server.action;

public class SystemAction extends TransactionAction {
  public SystemAction(Action action) {
    super(action);
  }

  public SystemAction(Action action, boolean inherit) {
    super(action);
  }
}
