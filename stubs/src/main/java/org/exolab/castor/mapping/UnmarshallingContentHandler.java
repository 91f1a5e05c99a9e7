// Stand-in of the server API (besides Castor): a SAX ContentHandler handing every event to the
// Castor UnmarshalHandler it wraps, so that marshalling into it unmarshals a copy. Only the events
// Castor's marshaller sends are handed on.
package org.exolab.castor.mapping;

import org.exolab.castor.xml.UnmarshalHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UnmarshallingContentHandler extends DefaultHandler {
  private final UnmarshalHandler m_handler;

  public UnmarshallingContentHandler(UnmarshalHandler handler) {
    m_handler = handler;
  }

  @Override
  public void startDocument() throws SAXException {
    m_handler.startDocument();
  }

  @Override
  public void endDocument() throws SAXException {
    m_handler.endDocument();
  }

  @Override
  public void startPrefixMapping(String prefix, String uri) throws SAXException {
    m_handler.startPrefixMapping(prefix, uri);
  }

  @Override
  public void endPrefixMapping(String prefix) throws SAXException {
    m_handler.endPrefixMapping(prefix);
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException {
    m_handler.startElement(uri, localName, qName, attributes);
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    m_handler.endElement(uri, localName, qName);
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    m_handler.characters(ch, start, length);
  }
}
