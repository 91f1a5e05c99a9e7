// Stand-in of the server API: compile-time handler replacing a call by an expression.
package com.drabenix.xquery.functions;

import com.drabenix.error.TLException;
import com.drabenix.xquery.compile.ArgumentList;
import com.drabenix.xquery.compile.Sequence;

public interface Simplifier {
  Sequence simplify(ArgumentList arguments) throws TLException;
}
