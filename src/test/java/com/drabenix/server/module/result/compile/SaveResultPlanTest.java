/*
 * Checks how SaveResult, the compiled form of the save call, simplifies and plans its three
 * arguments. It uses Step doubles that add themselves to the plan, so the tests can find each one
 * there by identity. simplify takes its type and metadata from the body. translate puts the id, a
 * Constant and ResultParams ahead of the body and returns a ResultDecorator that wraps it. compose
 * instead brackets the body between a ResultRedirect and a ResultEndRedirect, in one nested scope.
 */
package com.drabenix.server.module.result.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drabenix.server.module.result.plan.ResultDecorator;
import com.drabenix.server.module.result.plan.ResultEndRedirect;
import com.drabenix.server.module.result.plan.ResultParams;
import com.drabenix.server.module.result.plan.ResultRedirect;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.compile.ArgumentList;
import com.drabenix.xquery.compile.Expression;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.PlanStep;
import com.drabenix.xquery.plan.physical.Constant;
import com.drabenix.xquery.plan.physical.Provider;
import com.drabenix.xquery.plan.physical.functions.Argument;
import java.util.Arrays;
import org.junit.Test;

/** The save call's plan: steps in order, at their scope, ResultParams tied to its decorator. */
public class SaveResultPlanTest {
  /** An argument (or the call itself) whose every plan is itself, a non-singleton provider. */
  private static final class Step extends Expression implements Provider, PlanStep {
    /**
     * The lexical form is a fixed true() expression, which getLexicalForm returns.
     */
    Step() {
      super(new XQueryExpression(XSBoolean.TRUE));
    }

    /**
     * No class id ever matches, so no check on an argument's kind succeeds.
     */
    public boolean is(int classId) {
      return false;
    }

    /**
     * Adding itself places each argument in the plan at the point where SaveResult plans it, which
     * the step-order assertions rely on.
     */
    public Provider translate(ExecutionPlan plan, Provider ephemeral) {
      plan.add(this);
      return this;
    }

    public Provider compose(ExecutionPlan plan, Provider ephemeral) {
      return translate(plan, ephemeral);
    }

    public Provider select(ExecutionPlan plan, Provider ephemeral) {
      return translate(plan, ephemeral);
    }

    public Provider restrict(ExecutionPlan plan, Provider ephemeral, Provider restriction,
        boolean preserve, boolean cacheContext) {
      return translate(plan, ephemeral);
    }

    public boolean isSingleton() {
      return false;
    }

    public XQueryExpression getLexicalForm() {
      return getLexicalValue();
    }

    public void reset(CompilerCache cc, ByteCodeOutputStream out) {
    }
  }

  /**
   * JUnit makes a new instance for each test method, so each test gets fresh steps and argument
   * lists.
   */
  private final Step m_id = new Step();
  private final Step m_body = new Step();
  /**
   * The first argument is a separate Step that no assertion looks for; m_id is the second argument
   * and m_body the third.
   */
  private final ArgumentList m_arguments = new ArgumentList(new Step(), m_id, m_body);

  @Test
  public void theCallHasTheTypeAndMetadataOfItsBody() throws Exception {
    // The id is typed as one string and the body as an empty type, each with its own metadata, so
    // the checks below can tell which of them the call copied.
    m_id.setSequenceType(ImmutableSequenceType.ONE_STRING);
    m_id.setMetaInfo(new MetaReferenceSet());
    m_body.setSequenceType(new ImmutableSequenceType());
    m_body.setMetaInfo(new MetaReferenceSet());
    final Sequence call = SaveResult.getInstance().simplify(m_arguments);

    // assertSame shows the call takes the body's own type and metadata objects, not the id's and
    // not copies.
    assertSame(m_body.getSequenceType(), call.getSequenceType());
    assertSame(m_body.getMetaInfo(), call.getMetaInfo());
  }

  @Test
  public void translatePutsParamsBeforeBodyAndTiesThemToTheDecorator() throws Exception {
    final ExecutionPlan plan = new ExecutionPlan();
    final Provider result = SaveResult.getInstance().simplify(m_arguments).translate(plan, null);

    // Five steps: the id, a Constant, ResultParams, the body and, last, the decorator itself,
    // which wraps the body.
    assertEquals(5, plan.getStepCount());
    assertSame(m_id, plan.getStep(0));
    assertTrue(plan.getStep(1) instanceof Constant);
    assertTrue(plan.getStep(2) instanceof ResultParams);
    assertSame(m_body, plan.getStep(3));
    assertSame(result, plan.getStep(4));
    assertSame(m_body, ((ResultDecorator) result).getProvider());
    // Every step is at scope 0: translate opens no nested scope, unlike compose below.
    for (int i = 0; i < 5; i++) {
      assertEquals(0, plan.getScope(i));
    }

    // setup gives the decorator its processor (var1) and limit (var2): ResultParams uses both.
    final CompilerCache cc = new CompilerCache();
    ((ResultDecorator) result).setup(cc);
    final ByteCodeOutputStream out = new ByteCodeOutputStream();
    ((ResultParams) plan.getStep(2)).render(cc, out);
    // Trace: the flag's boolean value goes to var2, the processor from var1 is swapped under the
    // remaining value, a value from getInstance and the constant 0 are pushed, then target is
    // called and its result popped; this matches the target(id, output, 0) call the processor test
    // makes by hand.
    assertEquals(Arrays.asList("invoke getBooleanValue", "store var2", "load var1", "swap",
        "invoke getInstance", "push 0", "invoke target", "pop"), out.getInstructions());
  }

  @Test
  public void composeRunsTheBodyInsideTheRedirectScope() throws Exception {
    final ExecutionPlan plan = new ExecutionPlan();
    final Provider result = SaveResult.getInstance().simplify(m_arguments).compose(plan, null);

    // compose returns the body itself, not a wrapper.
    assertSame(m_body, result);
    // Seven steps: the id, an Argument, a Constant, an Argument, the redirect, the body and the
    // end redirect.
    assertEquals(7, plan.getStepCount());
    assertSame(m_id, plan.getStep(0));
    assertTrue(plan.getStep(1) instanceof Argument);
    assertTrue(plan.getStep(2) instanceof Constant);
    assertTrue(plan.getStep(3) instanceof Argument);
    assertTrue(plan.getStep(4) instanceof ResultRedirect);
    assertSame(m_body, plan.getStep(5));
    // The end redirect points to the very redirect step it closes.
    assertSame(plan.getStep(4), ((ResultEndRedirect) plan.getStep(6)).getRedirect());
    final int[] scopes = new int[7];
    for (int i = 0; i < 7; i++) {
      scopes[i] = plan.getScope(i);
    }
    // Only the body and the end redirect are in scope 1; the redirect itself stays at scope 0.
    assertEquals("[0, 0, 0, 0, 0, 1, 1]", Arrays.toString(scopes));
    // The one nested scope counts as a single composition.
    assertEquals(1, plan.getCompositionCount());
  }
}
