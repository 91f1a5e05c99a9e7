// Stand-in of the server API: the events an output receives. A node's depth is relative to the item it belongs to: a
// top-level item is at 0, its attributes and children one deeper; a document's content starts at 0.
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;

public interface OutputSequence {
  void storeDocument(CharArrayReference baseURI) throws TLException;

  void storeDocument(CharArrayReference baseURI, PropertyAccessor properties) throws TLException;

  void endDocument() throws TLException;

  void storeAttribute(int id, CharArrayReference prefix, QName name, CharArrayReference value, int depth,
      TypeAnnotation annotation, AttributeMarkup markup, boolean isFinal) throws TLException;

  void storeBinary(int id, CharArrayReference prefix, byte[] data, int dataBegin, int length, int depth,
      boolean isFinal) throws TLException;

  void storeCData(int id, CharArrayReference value, int depth, boolean isFinal) throws TLException;

  void storeComment(int id, CharArrayReference value, int depth, boolean isFinal) throws TLException;

  void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation,
      boolean isFinal) throws TLException;

  void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation,
      Attributes attributes, boolean isFinal) throws TLException;

  void storePI(int id, CharArrayReference prefix, CharArrayReference name, int depth, CharArrayReference data,
      boolean isFinal) throws TLException;

  void storeText(int id, CharArrayReference value, int depth, boolean isFinal) throws TLException;

  void storeNamespace(int id, CharArrayReference prefix, CharArrayReference uri, int depth,
      AttributeMarkup markup, boolean isFinal) throws TLException;

  void storeWhiteSpace(int id, CharArrayReference value, int depth, boolean isFinal) throws TLException;

  /** The sequence, or the current document of it, is complete. */
  void setComplete() throws TLException;
}
