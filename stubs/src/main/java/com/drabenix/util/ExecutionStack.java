// Stand-in of the server API: the units a runtime is executing, innermost first.
package com.drabenix.util;

public class ExecutionStack extends java.util.concurrent.ConcurrentLinkedDeque<ExecutionUnit> {
}
