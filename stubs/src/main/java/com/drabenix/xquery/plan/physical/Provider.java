// Stand-in of the server API: a plan step that yields items.
package com.drabenix.xquery.plan.physical;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.language.XQueryExpression;

public interface Provider {
  /** Whether this yields at most one item. */
  boolean isSingleton();

  XQueryExpression getLexicalForm();

  /** Generates the code that readies this provider to be evaluated again. */
  void reset(CompilerCache cc, ByteCodeOutputStream out);
}
