// Stand-in of the server API: a method the generated code invokes.
package com.drabenix.xquery.codegen;

public class MethodInfo {
  private final ClassInfo m_owner;
  private final String m_name;
  private final Class<?>[] m_parameters;
  private final Class<?> m_returnType;

  public MethodInfo(ClassInfo owner, String name, Class<?>[] parameters, Class<?> returnType) {
    m_owner = owner;
    m_name = name;
    m_parameters = parameters.clone();
    m_returnType = returnType;
  }

  public MethodInfo(ClassInfo owner, String name, Class<?> parameter, Class<?> returnType) {
    this(owner, name, new Class<?>[] { parameter }, returnType);
  }

  public MethodInfo(ClassInfo owner, String name, Class<?> returnType) {
    this(owner, name, new Class<?>[0], returnType);
  }

  /** The method name, as the recorded instructions show it. */
  @Override
  public String toString() {
    return m_name;
  }
}
