// Stand-in of the server API: the items a query reads, one at a time.
package com.drabenix.xquery.io;

import com.drabenix.error.TLException;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;

public interface InputSequence {
  MethodInfo STORE_ALL = new MethodInfo(new ClassInfo(InputSequence.class), "storeAll",
      new Class[] { OutputSequence.class, int.class }, void.class);

  /** Moves to the next item; false once there is none. */
  boolean next() throws TLException;

  /** Writes the current item to the output, its nodes that many levels deeper. */
  void storeAll(OutputSequence out, int depth) throws TLException;

  void end() throws TLException;
}
