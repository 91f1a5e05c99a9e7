// Stand-in of the server API: a method the generated code invokes.
package com.drabenix.xquery.codegen;

public class MethodInfo {
  private final String m_name;

  public MethodInfo(ClassInfo owner, String name, Class<?>[] parameters, Class<?> returnType) {
    m_name = name;
  }

  public MethodInfo(ClassInfo owner, String name, Class<?> parameter, Class<?> returnType) {
    m_name = name;
  }

  public MethodInfo(ClassInfo owner, String name, Class<?> returnType) {
    m_name = name;
  }

  /** The method name, as the recorded instructions show it. */
  @Override
  public String toString() {
    return m_name;
  }
}
