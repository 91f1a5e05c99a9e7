// Stand-in of the server API: a handle on the native store of a collection: the collection itself.
package com.drabenix.server.query.tlx;

import com.drabenix.server.collections.Collection;
import com.drabenix.server.collections.CollectionInstanceFactory;
import com.drabenix.server.entryid.InternalEntryId;

public class TLXNativeHandle {
  private final Collection m_collection;

  public TLXNativeHandle(InternalEntryId id) {
    m_collection = CollectionInstanceFactory.getCollection(id.getCollectionId());
  }

  public Collection getHandle() {
    return m_collection;
  }

  /** An in-memory handle holds nothing to release. */
  public void release() {
  }
}
