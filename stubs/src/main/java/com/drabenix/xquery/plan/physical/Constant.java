// Stand-in of the server API: a step yielding one constant value.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.PlanStep;

public class Constant implements Provider, PlanStep {
  private final XQueryExpression m_lexicalForm;

  public Constant(XQueryExpression lexicalForm, XSBoolean value) {
    m_lexicalForm = lexicalForm;
  }

  public boolean isSingleton() {
    return true;
  }

  public XQueryExpression getLexicalForm() {
    return m_lexicalForm;
  }

  /** A constant is the same on every run: nothing to reset. */
  public void reset(CompilerCache cc, ByteCodeOutputStream out) {
  }
}
