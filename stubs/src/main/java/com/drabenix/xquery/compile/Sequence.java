// Stand-in of the server API: a compiled expression, translated into plan steps.
package com.drabenix.xquery.compile;

import com.drabenix.error.TLException;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.Provider;

public interface Sequence {
  MetaReferenceSet getMetaInfo();

  ImmutableSequenceType getSequenceType();

  /** Whether this expression is of the given class id. */
  boolean is(int classId);

  /** Adds the steps that produce this expression's items; returns the provider of those items. */
  Provider translate(ExecutionPlan plan, Provider ephemeral) throws TLException;

  /** Adds the steps that write this expression's items to the current output. */
  Provider compose(ExecutionPlan plan, Provider ephemeral) throws TLException;

  Provider select(ExecutionPlan plan, Provider ephemeral) throws TLException;

  Provider restrict(ExecutionPlan plan, Provider ephemeral, Provider restriction, boolean preserve,
      boolean cacheContext) throws TLException;
}
