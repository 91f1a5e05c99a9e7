/*
 * Marks the end of a document in a node stream. It reports itself as a document node with an empty
 * name, kind and value and no type. When stored at depth zero it only tells the output sequence to
 * end the document. Its setters and serialization do nothing, and it always reports itself as
 * complete.
 */
package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSQName;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.compile.types.ItemType;
import com.drabenix.xquery.io.filter.CachedStorageState;
import com.drabenix.xquery.io.filter.Node;

/**
 * End document node.
 * 
 */
class EndDocument extends Node {
    EndDocument() {
        super(null, null, 0, 0);
    }

    @Override
    public int getNodeType() {
        return org.w3c.dom.Node.DOCUMENT_NODE;
    }

    @Override
    public void store( CachedStorageState state, OutputSequence sequence, int depth) throws TLException {
        // Stores at any nested depth emit nothing, so the output sequence ends the document only
        // from a top-level store.
        if (depth == 0) {
            sequence.endDocument();
        }
    }

    public TypedValue attach( TypedValue value) {
        // The caller's value is emptied and the same object is returned, not a new one.
        value.makeEmpty();
        return value;
    }

    @Override
    public void getName(XSQName name) {
        name.makeEmpty();
    }

    @Override
    public void getNodeKind(XSString value) {
        value.makeEmpty();
    }

    @Override
    public SchemaComponent getAtomizedType() {
        return null;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void setIsComplete(boolean value) {
    }

    public int getDepth() {
        return 0;
    }

    @Override
    public ItemType getItemType(int quantifier) {
        return null;
    }

    @Override
    public void setName(QName name) {
    }

    @Override
    public void setValue(TypedValue value) {
    }

    @Override
    public void serialize( UnsyncStringBuffer buffer, boolean withComment) {
    }
}
