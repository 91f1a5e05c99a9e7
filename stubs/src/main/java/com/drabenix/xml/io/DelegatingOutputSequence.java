// Stand-in of the server API: forwards every event to its target.
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;

public class DelegatingOutputSequence implements OutputSequence {
  private OutputSequence m_target;

  public DelegatingOutputSequence(OutputSequence target) {
    m_target = target;
  }

  public void target(OutputSequence target) {
    m_target = target;
  }

  public OutputSequence getOutputSequence() {
    return m_target;
  }

  public void storeDocument(CharArrayReference baseURI) throws TLException {
    m_target.storeDocument(baseURI);
  }

  public void storeDocument(CharArrayReference baseURI, PropertyAccessor properties) throws TLException {
    m_target.storeDocument(baseURI, properties);
  }

  public void endDocument() throws TLException {
    m_target.endDocument();
  }

  public void storeAttribute(int id, CharArrayReference prefix, QName name, CharArrayReference value, int depth,
      TypeAnnotation annotation, AttributeMarkup markup, boolean isFinal) throws TLException {
    m_target.storeAttribute(id, prefix, name, value, depth, annotation, markup, isFinal);
  }

  public void storeBinary(int id, CharArrayReference prefix, byte[] data, int dataBegin, int length, int depth,
      boolean isFinal) throws TLException {
    m_target.storeBinary(id, prefix, data, dataBegin, length, depth, isFinal);
  }

  public void storeCData(int id, CharArrayReference value, int depth, boolean isFinal) throws TLException {
    m_target.storeCData(id, value, depth, isFinal);
  }

  public void storeComment(int id, CharArrayReference value, int depth, boolean isFinal) throws TLException {
    m_target.storeComment(id, value, depth, isFinal);
  }

  public void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation,
      boolean isFinal) throws TLException {
    m_target.storeElement(id, prefix, name, depth, annotation, isFinal);
  }

  public void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation,
      Attributes attributes, boolean isFinal) throws TLException {
    m_target.storeElement(id, prefix, name, depth, annotation, attributes, isFinal);
  }

  public void storePI(int id, CharArrayReference prefix, CharArrayReference name, int depth,
      CharArrayReference data, boolean isFinal) throws TLException {
    m_target.storePI(id, prefix, name, depth, data, isFinal);
  }

  public void storeText(int id, CharArrayReference value, int depth, boolean isFinal) throws TLException {
    m_target.storeText(id, value, depth, isFinal);
  }

  public void storeNamespace(int id, CharArrayReference prefix, CharArrayReference uri, int depth,
      AttributeMarkup markup, boolean isFinal) throws TLException {
    m_target.storeNamespace(id, prefix, uri, depth, markup, isFinal);
  }

  public void storeWhiteSpace(int id, CharArrayReference value, int depth, boolean isFinal) throws TLException {
    m_target.storeWhiteSpace(id, value, depth, isFinal);
  }

  public void setComplete() throws TLException {
    m_target.setComplete();
  }
}
