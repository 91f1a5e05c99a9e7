// Stand-in of the server API: base of steps wrapping another provider.
package com.drabenix.xquery.plan.physical.helper;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.PlanStep;
import com.drabenix.xquery.plan.physical.Provider;

public abstract class AbstractProviderDecorator implements Provider, PlanStep {
  private final XQueryExpression m_lexicalForm;
  private final Provider m_provider;

  protected AbstractProviderDecorator(XQueryExpression lexicalForm, Provider provider) {
    m_lexicalForm = lexicalForm;
    m_provider = provider;
  }

  public Provider getProvider() {
    return m_provider;
  }

  public boolean isSingleton() {
    return m_provider.isSingleton();
  }

  public XQueryExpression getLexicalForm() {
    return m_lexicalForm;
  }

  public void reset(CompilerCache cc, ByteCodeOutputStream out) {
    m_provider.reset(cc, out);
  }

  // The stand-in's decorator keeps no variables or code of its own: subclasses add theirs.

  public void setup(CompilerCache cc) {
  }

  public void cleanUp(CompilerCache cc, ByteCodeOutputStream out) {
  }
}
