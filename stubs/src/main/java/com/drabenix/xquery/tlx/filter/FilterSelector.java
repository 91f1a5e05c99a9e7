// Stand-in of the server API: filters what a native query reads.
package com.drabenix.xquery.tlx.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

public interface FilterSelector {
  /** The URI the query reports for a document stored under uri. */
  CharArrayReference filterDocumentURI(CharArrayReference uri) throws TLException;
}
