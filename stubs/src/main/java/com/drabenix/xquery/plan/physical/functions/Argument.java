// Stand-in of the server API: a step checking a function argument against its type.
package com.drabenix.xquery.plan.physical.functions;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.PlanStep;
import com.drabenix.xquery.plan.physical.Provider;

public class Argument implements Provider, PlanStep {
  private final XQueryExpression m_lexicalForm;
  private final Provider m_provider;

  /**
   * lexicalForm is the call, argumentForm the argument itself, provider the step yielding it,
   * type what it is coerced to, position its (1-based) place in the call.
   */
  public Argument(XQueryExpression lexicalForm, XQueryExpression argumentForm, Provider provider,
      ImmutableSequenceType type, int position) {
    m_lexicalForm = lexicalForm;
    m_provider = provider;
  }

  /** The types this stand-in knows (ONE_STRING, OPTIONAL_BOOLEAN) allow one item at most. */
  public boolean isSingleton() {
    return true;
  }

  public XQueryExpression getLexicalForm() {
    return m_lexicalForm;
  }

  public void reset(CompilerCache cc, ByteCodeOutputStream out) {
    m_provider.reset(cc, out);
  }
}
