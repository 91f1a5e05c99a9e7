// Stand-in of the server API: saves one event at a time; generate() gives a new node that stores the last one again.
// The spans are copied when saved, so the caller may reuse its own.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.OutputSequence;

public class NodeFactory {
  /** One saved event, stored at a depth below the one it was saved at. */
  private interface Event {
    void store(OutputSequence out, int depth) throws TLException;
  }

  private Event m_last;
  private CharArrayReference m_document;

  public NodeFactory(boolean copy) {
  }

  public Node generate() {
    if (m_last == null) {
      return new Document(m_document);
    }
    final Event event = m_last;
    return new Node(null, null, 0, 0) {
      public void store(CachedStorageState state, OutputSequence out, int depth) throws TLException {
        event.store(out, depth);
      }
    };
  }

  public void saveDocument(int left, int right, CharArrayReference baseURI) {
    m_document = copy(baseURI);
    m_last = null;
  }

  public void saveNamespace(Object parent, int left, int right, CharArrayReference prefix, CharArrayReference uri,
      int depth, boolean isFinal) {
    final CharArrayReference p = copy(prefix), u = copy(uri);
    m_last = (out, d) -> out.storeNamespace(left, p, u, depth + d, null, isFinal);
  }

  public void saveAttribute(Object parent, int left, int right, CharArrayReference prefix, QName name,
      CharArrayReference value, int depth, TypeAnnotation annotation, boolean isFinal) {
    final CharArrayReference p = copy(prefix), v = copy(value);
    m_last = (out, d) -> out.storeAttribute(left, p, name, v, depth + d, annotation, null, isFinal);
  }

  public void saveBinary(Object parent, int left, int right, CharArrayReference prefix, byte[] data, int dataBegin,
      int length, int depth, boolean isFinal) {
    final CharArrayReference p = copy(prefix);
    final byte[] bytes = java.util.Arrays.copyOfRange(data, dataBegin, dataBegin + length);
    m_last = (out, d) -> out.storeBinary(left, p, bytes, 0, length, depth + d, isFinal);
  }

  public void saveCDATASection(Object parent, int left, int right, CharArrayReference value, int depth,
      boolean isFinal) {
    final CharArrayReference v = copy(value);
    m_last = (out, d) -> out.storeCData(left, v, depth + d, isFinal);
  }

  public void saveComment(Object parent, int left, int right, CharArrayReference value, int depth,
      boolean isFinal) {
    final CharArrayReference v = copy(value);
    m_last = (out, d) -> out.storeComment(left, v, depth + d, isFinal);
  }

  public void saveElement(Object parent, int left, int right, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, boolean isFinal) {
    final CharArrayReference p = copy(prefix);
    m_last = (out, d) -> out.storeElement(left, p, name, depth + d, annotation, isFinal);
  }

  public void saveProcessingInstruction(Object parent, int left, int right, CharArrayReference prefix,
      CharArrayReference name, int depth, boolean isFinal) {
    final CharArrayReference p = copy(prefix), n = copy(name);
    m_last = (out, d) -> out.storePI(left, p, n, depth + d, null, isFinal);
  }

  public void saveText(Object parent, int left, int right, CharArrayReference value, Object type, int depth,
      boolean isFinal) {
    final CharArrayReference v = copy(value);
    m_last = (out, d) -> out.storeText(left, v, depth + d, isFinal);
  }

  public void saveWhiteSpace(Object parent, int left, int right, CharArrayReference value, int depth,
      boolean isFinal) {
    final CharArrayReference v = copy(value);
    m_last = (out, d) -> out.storeWhiteSpace(left, v, depth + d, isFinal);
  }

  private static CharArrayReference copy(CharArrayReference value) {
    return value == null ? null : value.copy(true);
  }
}
