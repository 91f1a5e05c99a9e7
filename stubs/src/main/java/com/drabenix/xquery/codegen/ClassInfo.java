// Stand-in of the server API: a class the generated code refers to.
package com.drabenix.xquery.codegen;

public class ClassInfo {
  public static final ClassInfo PRIMITIVE_BOOLEAN = new ClassInfo(boolean.class);

  public ClassInfo(Class<?> type) {
  }
}
