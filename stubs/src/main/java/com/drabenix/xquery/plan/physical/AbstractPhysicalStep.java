// Stand-in of the server API: base of plain plan steps.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.plan.PlanStep;

public abstract class AbstractPhysicalStep implements PlanStep {
  protected AbstractPhysicalStep() {
  }
}
