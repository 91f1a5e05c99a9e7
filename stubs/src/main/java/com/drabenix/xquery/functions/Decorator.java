// Stand-in of the server API: compile-time handler giving a call's metadata base.
package com.drabenix.xquery.functions;

import com.drabenix.error.TLException;
import com.drabenix.xquery.compile.ArgumentList;
import com.drabenix.xquery.compile.MetaReferenceSet;

public interface Decorator {
  MetaReferenceSet getBase(ArgumentList arguments) throws TLException;
}
