// Stand-in of the server API: an entry of the store: a collection, or a document of it.
package com.drabenix.server.entryid;

import com.drabenix.server.names.CollectionId;
import com.drabenix.server.names.Id;

public class InternalEntryId {
  private CollectionId m_collectionId;
  private final String m_documentId;

  public InternalEntryId() {
    this(null, null);
  }

  public InternalEntryId(Id collectionId) {
    this(collectionId, null);
  }

  public InternalEntryId(Id collectionId, String documentId) {
    m_collectionId = (CollectionId) collectionId;
    m_documentId = documentId;
  }

  public void setCollectionId(CollectionId collectionId) {
    m_collectionId = collectionId;
  }

  public CollectionId getCollectionId() {
    return m_collectionId;
  }

  public String getDocumentId() {
    return m_documentId;
  }

  @Override
  public String toString() {
    return m_collectionId + (m_documentId == null ? "" : "/" + m_documentId);
  }
}
