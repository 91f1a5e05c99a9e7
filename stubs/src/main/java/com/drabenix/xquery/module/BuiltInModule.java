// Stand-in of the server API: an XQuery module whose functions are static Java methods of the module class. Its
// declaration lists them: <function name="xquery-name" method="javaMethod"/>, or handler="class"
// for a function compiled by a compile-time handler.
package com.drabenix.xquery.module;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BuiltInModule {
  /** Registered for functions whose Java method takes the query runtime as its first argument. */
  public static final Object QUERY_RUNTIME_FACTORY = new Object();

  private final String m_namespace;
  private final Map<String, Element> m_functions = new HashMap<String, Element>();
  private final Set<String> m_takesRuntime = new HashSet<String>();

  public BuiltInModule(String namespace, InputStream declaration) {
    m_namespace = namespace;
    try {
      final NodeList functions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(declaration)
          .getElementsByTagName("function");
      for (int i = 0; i < functions.getLength(); i++) {
        final Element function = (Element) functions.item(i);
        m_functions.put(function.getAttribute("name"), function);
      }
    } catch (Exception e) {
      throw new IllegalStateException("Cannot read the declaration of module " + namespace + ".", e);
    }
  }

  public void register(String name, Object factory) {
    if (factory == QUERY_RUNTIME_FACTORY) {
      m_takesRuntime.add(name);
    }
  }

  public String getNamespace() {
    return m_namespace;
  }

  public boolean isDeclared(String name) {
    return m_functions.containsKey(name);
  }

  /** The compile-time handler class of the function, or null if a Java method implements it. */
  public String getHandler(String name) {
    final String handler = m_functions.get(name).getAttribute("handler");
    return handler.isEmpty() ? null : handler;
  }

  /** The static method implementing the function. */
  public Method getMethod(String name) {
    final String method = m_functions.get(name).getAttribute("method");
    for (Method candidate : getClass().getMethods()) {
      if (candidate.getName().equals(method) && Modifier.isStatic(candidate.getModifiers())) {
        return candidate;
      }
    }
    throw new IllegalStateException("Module " + m_namespace + " has no method " + method + ".");
  }

  public boolean takesRuntime(String name) {
    return m_takesRuntime.contains(name);
  }
}
