// Stand-in of the server API: the state of one class being generated.
package com.drabenix.xquery.codegen;

import com.drabenix.xquery.plan.physical.helper.AbstractProviderDecorator;
import java.util.ArrayList;
import java.util.List;

public class CompilerCache {
  private final List<AbstractProviderDecorator> m_initializers = new ArrayList<AbstractProviderDecorator>();
  private int m_variables;

  int allocateVariable() {
    return ++m_variables;
  }

  /** Pushes the output depth of the code being generated; nothing nests output here, so 0. */
  public void pushDepth(ByteCodeOutputStream out) {
    out.push(0);
  }

  /** Keeps a decorator whose preamble the generated class runs first, once. */
  public void addInitializer(AbstractProviderDecorator decorator) {
    if (!m_initializers.contains(decorator)) {
      m_initializers.add(decorator);
    }
  }
}
