// Stand-in of the server API: output methods the generated code calls.
package com.drabenix.xquery.codegen;

import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.semtex.NullOutputSequence;

public class XMLIO {
  public static final MethodInfo GET_NULL_INSTANCE =
      new MethodInfo(new ClassInfo(NullOutputSequence.class), "getInstance", OutputSequence.class);
}
