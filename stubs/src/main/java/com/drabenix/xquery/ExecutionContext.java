// Stand-in of the server API: the engine's execution context.
package com.drabenix.xquery;

public class ExecutionContext {
}
