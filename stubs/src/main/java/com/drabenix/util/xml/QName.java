// Stand-in of the server API: a qualified name, unique within the table that interned it.
package com.drabenix.util.xml;

public class QName {
  private final String m_namespace;
  private final String m_localName;
  private final int m_uniqueId;

  QName(String namespace, String localName, int uniqueId) {
    m_namespace = namespace;
    m_localName = localName;
    m_uniqueId = uniqueId;
  }

  public String getNamespace() {
    return m_namespace;
  }

  public String getLocalName() {
    return m_localName;
  }

  public int getUniqueId() {
    return m_uniqueId;
  }

  @Override
  public String toString() {
    return m_localName;
  }
}
