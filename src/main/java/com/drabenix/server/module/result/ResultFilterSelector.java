package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.io.pushdown.FieldSet;
import com.drabenix.xquery.tlx.filter.FilterSelector;
import com.drabenix.xquery.tlx.filter.MutableNode;

/**
 * Filter selector that accepts everything and redirects document URIs
 * of results to the saved base.
 * 
 */
public class ResultFilterSelector implements FilterSelector {
	
	// the new value of the URI for redirection
	public static final String SAVED_BASE = "xdms://saved/";
	
	// the value of the URI for redirection (mutated to minimize allocation)
	private final UnsyncStringBuffer m_uri = new UnsyncStringBuffer(SAVED_BASE);
	
	// the length of the trimmed off value in the document URI
	private static final int SOURCE_URI_LENGTH = "tig:///{tiginternal}result/".length();

	/**
	 * Constructor to create a new ResultFilterSelector.
	 */
	public ResultFilterSelector() {
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xquery.tlx.filter.FilterSelector#inspect(com.drabenix.util.xml.QName)
	 */
	public void inspect(QName childName) {
		// nothing to do
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xquery.tlx.filter.FilterSelector#areWholeValuesRequired(int)
	 */
	public boolean areWholeValuesRequired(int id) {
		// child values are not necessary
		return false;
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xquery.tlx.filter.FilterSelector#restrictOn(com.drabenix.xquery.io.pushdown.FieldSet, com.drabenix.xml.types.TypedValue)
	 */
	public TypedValue restrictOn(FieldSet fs, TypedValue tv) throws TLException {
		// no restriction, the value is returned unchanged
		return tv;
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xquery.tlx.filter.FilterSelector#filterAll(com.drabenix.util.CharArrayReference)
	 */
	public boolean filterAll(CharArrayReference id) throws TLException {
		// nothing to do - we will rewrite the documents uri
		return true;
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xquery.tlx.filter.FilterSelector#filterNext(com.drabenix.util.CharArrayReference)
	 */
	public boolean filterNext(CharArrayReference id) {
		// nothing to do - the filterAll test is adequate
		return true;
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xquery.tlx.filter.FilterSelector#filter(com.drabenix.util.xml.QName, com.drabenix.xquery.tlx.filter.MutableNode)
	 */
	public boolean filter(QName name, MutableNode node) throws TLException {
		// nothing to do - every node is accepted
		return true;
	}

	/* (non-Javadoc)
	 * @see com.drabenix.xquery.tlx.filter.FilterSelector#filterDocumentURI(com.drabenix.util.CharArrayReference)
	 */
	public CharArrayReference filterDocumentURI(CharArrayReference uri) throws TLException {
		// chop off the internal result prefix of the source URI and 
		// prefix the rest with xdms://saved/
		m_uri.deleteLast(m_uri.length() - SAVED_BASE.length());
		return m_uri.append(
				uri.getArray(),
				uri.getOffset() + SOURCE_URI_LENGTH,
				uri.getLength() - SOURCE_URI_LENGTH);
	}
}
