// Stand-in of the server API: a document node.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.markup.DocTypeMarkup;

public class Document extends Node {
  private final CharArrayReference m_baseURI;

  Document(CharArrayReference baseURI) {
    super(null, null, 0, 0);
    m_baseURI = baseURI;
  }

  public void store(CachedStorageState state, OutputSequence out, int depth) throws TLException {
    out.storeDocument(m_baseURI);
  }

  /** The stand-in writes no declarations, so it keeps none. */
  public void setXMLDeclaration(CharArrayReference version, CharArrayReference encoding,
      CharArrayReference standalone, CharArrayReference extra) {
  }

  public void setDocTypeDeclaration(CharArrayReference name, CharArrayReference publicId,
      CharArrayReference systemId, DocTypeMarkup markup) {
  }
}
