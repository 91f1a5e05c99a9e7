// Stand-in of the server API: an output that encodes the events it receives into spans of chars, names as the ids
// writeName gives; OutputUnmarshaller decodes them back into the same events. Each event is a kind
// char and its arguments: ints as two chars, texts as their length (-1 for null) and chars.
package com.drabenix.xquery.compile.constructor;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;

import java.util.ArrayList;
import java.util.List;

public abstract class MarshalledContent implements OutputSequence {
  private final UnsyncStringBuffer m_span = new UnsyncStringBuffer();
  private final List<CharArrayReference> m_content = new ArrayList<CharArrayReference>();

  /** The longest span handed to copyBuffer. */
  protected abstract int getMaxSpanSize();

  /** The id a name is written as. */
  protected abstract int writeName(QName name);

  /** Keeps a span of encoded content; what it returns is the content kept. */
  protected abstract CharArrayReference copyBuffer(CharArrayReference buffer, boolean endOfSpan);

  /** The spans kept so far. */
  public CharArrayReference[] getContent() {
    return m_content.toArray(new CharArrayReference[m_content.size()]);
  }

  /** An error met while producing the content; it fails the content. */
  public void notify(Priority priority, TLException error) throws TLException {
    throw error;
  }

  public void clear() {
    m_content.clear();
    m_span.clear();
  }

  /** Starts on new content. */
  public void reset() {
    clear();
  }

  public void setComplete() throws TLException {
    flush(true);
  }

  public void storeDocument(CharArrayReference baseURI) {
    put('S').text(baseURI);
  }

  public void storeDocument(CharArrayReference baseURI, PropertyAccessor properties) {
    storeDocument(baseURI);
  }

  public void endDocument() {
    put('s');
  }

  public void storeAttribute(int id, CharArrayReference prefix, QName name, CharArrayReference value, int depth,
      TypeAnnotation annotation, AttributeMarkup markup, boolean isFinal) {
    put('A').number(id).text(prefix).number(writeName(name)).text(value).number(depth).flag(isFinal);
  }

  public void storeBinary(int id, CharArrayReference prefix, byte[] data, int dataBegin, int length, int depth,
      boolean isFinal) {
    put('B').number(id).text(prefix).number(length);
    for (int i = 0; i < length; i++) {
      put((char) data[dataBegin + i]);
    }
    number(depth).flag(isFinal);
  }

  public void storeCData(int id, CharArrayReference value, int depth, boolean isFinal) {
    put('D').number(id).text(value).number(depth).flag(isFinal);
  }

  public void storeComment(int id, CharArrayReference value, int depth, boolean isFinal) {
    put('C').number(id).text(value).number(depth).flag(isFinal);
  }

  public void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation,
      boolean isFinal) {
    put('E').number(id).text(prefix).number(writeName(name)).number(depth).flag(isFinal);
  }

  public void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation,
      Attributes attributes, boolean isFinal) throws TLException {
    storeElement(id, prefix, name, depth, annotation, isFinal);
    attributes.store(this, id);
  }

  public void storePI(int id, CharArrayReference prefix, CharArrayReference name, int depth,
      CharArrayReference data, boolean isFinal) {
    put('P').number(id).text(prefix).text(name).number(depth).text(data).flag(isFinal);
  }

  public void storeText(int id, CharArrayReference value, int depth, boolean isFinal) {
    put('T').number(id).text(value).number(depth).flag(isFinal);
  }

  public void storeNamespace(int id, CharArrayReference prefix, CharArrayReference uri, int depth,
      AttributeMarkup markup, boolean isFinal) {
    put('N').number(id).text(prefix).text(uri).number(depth).flag(isFinal);
  }

  public void storeWhiteSpace(int id, CharArrayReference value, int depth, boolean isFinal) {
    put('W').number(id).text(value).number(depth).flag(isFinal);
  }

  private MarshalledContent put(char c) {
    if (m_span.length() == getMaxSpanSize()) {
      flush(false);
    }
    m_span.append(c);
    return this;
  }

  private MarshalledContent number(int value) {
    return put((char) (value >>> 16)).put((char) value);
  }

  private MarshalledContent flag(boolean value) {
    return put(value ? '1' : '0');
  }

  private MarshalledContent text(CharArrayReference value) {
    if (value == null) {
      return number(-1);
    }
    number(value.length());
    for (int i = 0; i < value.length(); i++) {
      put(value.getArray()[value.getOffset() + i]);
    }
    return this;
  }

  private void flush(boolean endOfSpan) {
    if (m_span.length() > 0) {
      m_content.add(copyBuffer(m_span, endOfSpan));
      m_span.clear();
    }
  }
}
