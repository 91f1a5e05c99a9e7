// Stand-in of the server API: the arguments of a function call.
package com.drabenix.xquery.compile;

import com.drabenix.util.Stack;
import com.drabenix.xquery.common.SchemaDefinition;
import java.util.Arrays;

public class ArgumentList {
  private final Expression m_owner;
  private final Sequence[] m_arguments;

  /** The arguments of the call owner, in order. */
  public ArgumentList(Expression owner, Sequence... arguments) {
    m_owner = owner;
    m_arguments = arguments.clone();
  }

  /** The call these are the arguments of. */
  public Expression getOwner() {
    return m_owner;
  }

  public int getCount() {
    return m_arguments.length;
  }

  public Sequence argumentAt(int index) {
    return m_arguments[index];
  }

  /**
   * The same arguments under another owner. Sequence has no copy in this stand-in, so even a
   * deep copy shares the argument expressions; only the list is new.
   */
  public ArgumentList copy(Expression owner, boolean deep) {
    return new ArgumentList(owner, Arrays.copyOf(m_arguments, m_arguments.length));
  }

  // The stand-in's Sequence has no setBase, inline or simplify of its own, so there is nothing to
  // pass these on to: the arguments stay as they are.

  public void setBase(MetaReferenceSet metaRefs, boolean consume, SchemaDefinition schemaDef,
      Stack functionCallStack) {
  }

  public void inline(MetaReferenceSet environment) {
  }

  public void simplify() {
  }
}
