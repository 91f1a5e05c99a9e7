// Stand-in of the server API: decodes the spans MarshalledContent wrote back into the same events.
package com.drabenix.xquery.dynamic.output;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.QueryRuntime;

public class OutputUnmarshaller {
  private CharArrayReference[] m_content;
  private char[] m_chars;
  private int m_position;

  public OutputUnmarshaller(CharArrayReference[] content) {
    m_content = content;
  }

  public void setContent(CharArrayReference[] content) {
    m_content = content;
  }

  /** The name written as id, in the runtime's name table. */
  protected QName getQName(QueryRuntime runtime, int id) {
    return runtime.getNameTable().get(id);
  }

  /** Writes the content's events to the output, every node level levels deeper. */
  public void unmarshal(QueryRuntime runtime, OutputSequence out, int level) throws TLException {
    final StringBuilder all = new StringBuilder();
    for (CharArrayReference span : m_content) {
      all.append(span.getArray(), span.getOffset(), span.length());
    }
    m_chars = all.toString().toCharArray();
    for (m_position = 0; m_position < m_chars.length;) {
      final char kind = m_chars[m_position++];
      if (kind == 'S') {
        out.storeDocument(text());
        continue;
      } else if (kind == 's') {
        out.endDocument();
        continue;
      }
      final int id = number();
      switch (kind) {
      case 'A': {
        final CharArrayReference prefix = text();
        final QName name = getQName(runtime, number());
        final CharArrayReference value = text();
        out.storeAttribute(id, prefix, name, value, number() + level, null, null, flag());
        break;
      }
      case 'B': {
        final CharArrayReference prefix = text();
        final byte[] data = new byte[number()];
        for (int i = 0; i < data.length; i++) {
          data[i] = (byte) m_chars[m_position++];
        }
        out.storeBinary(id, prefix, data, 0, data.length, number() + level, flag());
        break;
      }
      case 'E': {
        final CharArrayReference prefix = text();
        final QName name = getQName(runtime, number());
        out.storeElement(id, prefix, name, number() + level, null, flag());
        break;
      }
      case 'P': {
        final CharArrayReference prefix = text();
        final CharArrayReference name = text();
        final int depth = number() + level;
        out.storePI(id, prefix, name, depth, text(), flag());
        break;
      }
      case 'N': {
        final CharArrayReference prefix = text();
        final CharArrayReference uri = text();
        out.storeNamespace(id, prefix, uri, number() + level, null, flag());
        break;
      }
      default: {
        final CharArrayReference value = text();
        final int depth = number() + level;
        final boolean isFinal = flag();
        if (kind == 'T') {
          out.storeText(id, value, depth, isFinal);
        } else if (kind == 'C') {
          out.storeComment(id, value, depth, isFinal);
        } else if (kind == 'D') {
          out.storeCData(id, value, depth, isFinal);
        } else {
          out.storeWhiteSpace(id, value, depth, isFinal);
        }
      }
      }
    }
  }

  private int number() {
    final int value = (m_chars[m_position] << 16) | m_chars[m_position + 1];
    m_position += 2;
    return value;
  }

  private boolean flag() {
    return m_chars[m_position++] == '1';
  }

  private CharArrayReference text() {
    final int length = number();
    if (length < 0) {
      return null;
    }
    m_position += length;
    return new CharString(m_chars, m_position - length, length);
  }
}
