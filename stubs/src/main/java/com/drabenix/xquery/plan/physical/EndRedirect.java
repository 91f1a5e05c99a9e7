// Stand-in of the server API: a step closing the scope a Redirect opened.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.PlanStep;

public abstract class EndRedirect implements PlanStep {
  private final Redirect m_redirect;

  protected EndRedirect(XQueryExpression lexicalForm, Redirect redirect) {
    m_redirect = redirect;
  }

  /** The redirect this step closes. */
  public Redirect getRedirect() {
    return m_redirect;
  }
}
