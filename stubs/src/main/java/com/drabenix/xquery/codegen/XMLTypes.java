// Stand-in of the server API: XS type methods the generated code calls.
package com.drabenix.xquery.codegen;

import com.drabenix.xml.types.XSBoolean;

public class XMLTypes {
  public static final MethodInfo GET_BOOLEAN_VALUE =
      new MethodInfo(new ClassInfo(XSBoolean.class), "getBooleanValue", boolean.class);
}
