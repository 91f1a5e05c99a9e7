// Stand-in of the server API: interns QNames and gives each a unique id.
package com.drabenix.util.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QNameTable {
  private final Map<String, QName> m_byName = new HashMap<String, QName>();
  private final List<QName> m_byId = new ArrayList<QName>();

  public synchronized QName get(String namespace, String localName) {
    final String key = (namespace == null ? "" : namespace) + '}' + localName;
    QName name = m_byName.get(key);
    if (name == null) {
      name = new QName(namespace, localName, m_byId.size());
      m_byId.add(name);
      m_byName.put(key, name);
    }
    return name;
  }

  public synchronized QName get(int uniqueId) {
    return m_byId.get(uniqueId);
  }

  /** This table's own QName for a name interned by any table. */
  public QName add(QName name) {
    return get(name.getNamespace(), name.getLocalName());
  }
}
