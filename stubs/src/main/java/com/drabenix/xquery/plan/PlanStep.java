// Stand-in of the server API: one step of an execution plan (type only).
package com.drabenix.xquery.plan;

public interface PlanStep {
}
