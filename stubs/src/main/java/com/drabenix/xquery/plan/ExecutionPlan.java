// Stand-in of the server API: the steps of a query, in order, each at its scope.
package com.drabenix.xquery.plan;

import java.util.ArrayList;
import java.util.List;

public class ExecutionPlan {
  private final List<PlanStep> m_steps = new ArrayList<PlanStep>();
  private final List<Integer> m_scopes = new ArrayList<Integer>();
  private int m_scope;
  private int m_compositions;

  /** Adds the step at the current scope. */
  public void add(PlanStep step) {
    m_steps.add(step);
    m_scopes.add(m_scope);
  }

  /** Counts one more composition: a scope whose steps write to a redirected output. */
  public void addComposition() {
    m_compositions++;
  }

  public void increaseScope() {
    m_scope++;
  }

  public void decreaseScope() {
    m_scope--;
  }

  public int getStepCount() {
    return m_steps.size();
  }

  public PlanStep getStep(int index) {
    return m_steps.get(index);
  }

  /** The scope the step at index was added at; the outermost is 0. */
  public int getScope(int index) {
    return m_scopes.get(index);
  }

  public int getCompositionCount() {
    return m_compositions;
  }
}
