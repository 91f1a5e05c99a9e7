// Stand-in of the server API: a step opening a scope whose output goes elsewhere.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.PlanStep;

public abstract class Redirect implements PlanStep {
  private final XQueryExpression m_lexicalForm;

  protected Redirect(XQueryExpression lexicalForm) {
    m_lexicalForm = lexicalForm;
  }

  public XQueryExpression getLexicalForm() {
    return m_lexicalForm;
  }

  // The stand-in's redirect keeps no variables or code of its own: subclasses add theirs.

  public void setup(CompilerCache cc) {
  }

  public void cleanUp(CompilerCache cc, ByteCodeOutputStream out) {
  }
}
