// Stand-in of the server API: a step closing the scope a Redirect opened.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.PlanStep;

public abstract class EndRedirect implements PlanStep {
  private final XQueryExpression m_lexicalForm;
  private final Redirect m_redirect;

  protected EndRedirect(XQueryExpression lexicalForm, Redirect redirect) {
    m_lexicalForm = lexicalForm;
    m_redirect = redirect;
  }

  public XQueryExpression getLexicalForm() {
    return m_lexicalForm;
  }

  /** The redirect this step closes. */
  public Redirect getRedirect() {
    return m_redirect;
  }
}
