// Stand-in of the server API: a class the generated code refers to.
package com.drabenix.xquery.codegen;

public class ClassInfo {
  public static final ClassInfo PRIMITIVE_BOOLEAN = new ClassInfo(boolean.class);

  private final Class<?> m_type;

  public ClassInfo(Class<?> type) {
    m_type = type;
  }

  @Override
  public String toString() {
    return m_type.getName();
  }
}
