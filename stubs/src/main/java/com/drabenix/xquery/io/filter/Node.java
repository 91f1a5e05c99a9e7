// Stand-in of the server API: a node of a query's result that can be stored again. The stand-in's nodes carry no
// typed content: only store is theirs to implement.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSQName;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.compile.types.ItemType;

public abstract class Node {
  protected Node(Object parent, Object document, int left, int right) {
  }

  /** Stores the node on the output, depth levels deeper than it was saved. */
  public abstract void store(CachedStorageState state, OutputSequence out, int depth) throws TLException;

  public void store(CachedStorageState state, OutputSequence out) throws TLException {
    store(state, out, 0);
  }

  public void release() {
  }

  public int getNodeType() {
    return 0;
  }

  public void getName(XSQName name) {
    name.makeEmpty();
  }

  public void getNodeKind(XSString kind) {
    kind.makeEmpty();
  }

  public SchemaComponent getAtomizedType() {
    return null;
  }

  public boolean isComplete() {
    return true;
  }

  public void setIsComplete(boolean value) {
  }

  public ItemType getItemType(int quantifier) {
    return null;
  }

  public void setName(QName name) {
  }

  public void setValue(TypedValue value) {
  }

  public void serialize(UnsyncStringBuffer buffer, boolean withComment) {
  }
}
