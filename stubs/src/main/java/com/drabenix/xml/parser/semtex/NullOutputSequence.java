// Stand-in of the server API: the output that drops every event.
package com.drabenix.xml.parser.semtex;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;

public final class NullOutputSequence implements OutputSequence {
  private static final OutputSequence INSTANCE = new NullOutputSequence();

  public static OutputSequence getInstance() {
    return INSTANCE;
  }

  public void storeDocument(CharArrayReference baseURI) {}

  public void storeDocument(CharArrayReference baseURI, PropertyAccessor properties) {}

  public void endDocument() {}

  public void storeAttribute(int id, CharArrayReference prefix, QName name, CharArrayReference value, int depth,
      TypeAnnotation annotation, AttributeMarkup markup, boolean isFinal) {}

  public void storeBinary(int id, CharArrayReference prefix, byte[] data, int dataBegin, int length, int depth,
      boolean isFinal) {}

  public void storeCData(int id, CharArrayReference value, int depth, boolean isFinal) {}

  public void storeComment(int id, CharArrayReference value, int depth, boolean isFinal) {}

  public void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation,
      boolean isFinal) {}

  public void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation,
      Attributes attributes, boolean isFinal) {}

  public void storePI(int id, CharArrayReference prefix, CharArrayReference name, int depth,
      CharArrayReference data, boolean isFinal) {}

  public void storeText(int id, CharArrayReference value, int depth, boolean isFinal) {}

  public void storeNamespace(int id, CharArrayReference prefix, CharArrayReference uri, int depth,
      AttributeMarkup markup, boolean isFinal) {}

  public void storeWhiteSpace(int id, CharArrayReference value, int depth, boolean isFinal) {}

  public void setComplete() {}
}
