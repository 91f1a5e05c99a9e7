// Stand-in of the server API: a local variable of the generated code.
package com.drabenix.xquery.codegen;

public class VarReference {
  private final int m_index;

  private VarReference(int index) {
    m_index = index;
  }

  /** A new variable of that type, numbered by the cache from 1 on. */
  public static VarReference create(ClassInfo type, CompilerCache cc) {
    return new VarReference(cc.allocateVariable());
  }

  @Override
  public String toString() {
    return "var" + m_index;
  }
}
