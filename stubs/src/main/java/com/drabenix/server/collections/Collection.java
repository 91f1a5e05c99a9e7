// Stand-in of the server API: a collection of a database. It has its storage data, triggers (its descriptor),
// grants, the collection data source that serves it, and its native documents: each the encoded
// events written to it (names as ids of the server runtime's name table), kept in insertion order.
package com.drabenix.server.collections;

import com.drabenix.error.TLException;
import com.drabenix.error.server.IdLookupException;
import com.drabenix.server.action.Action;
import com.drabenix.server.common.TraceLogMessage;
import com.drabenix.server.dataobjects.CollectionDocument;
import com.drabenix.server.dataobjects.CollectionStorageData;
import com.drabenix.server.dataobjects.GrantList;
import com.drabenix.server.dataobjects.Triggers;
import com.drabenix.server.datasources.AbstractNativeDataSource;
import com.drabenix.server.datasources.CollectionDataSource;
import com.drabenix.server.names.CollectionId;
import com.drabenix.server.trigger.Trigger;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Collection extends CollectionDocument {
  private final CollectionId m_id;
  private final CollectionStorageData m_storageData;
  private final AbstractNativeDataSource m_dataSource;
  private final GrantList m_permissions = new GrantList();
  private final Map<String, CharArrayReference[]> m_documents = new LinkedHashMap<String, CharArrayReference[]>();
  private CollectionDataSource m_collectionDataSource;
  private boolean m_isDeleted;
  private int m_version;

  public Collection(CollectionId id, CollectionStorageData storageData, AbstractNativeDataSource dataSource) {
    m_id = id;
    m_storageData = storageData;
    m_dataSource = dataSource;
  }

  /** Fails once the collection is deleted. */
  public synchronized CollectionId getCollectionId() throws IdLookupException {
    if (m_isDeleted) {
      throw new IdLookupException("Collection " + m_id + " does not exist.");
    }
    return m_id;
  }

  public CollectionDataSource getCollectionDataSource() {
    return m_collectionDataSource;
  }

  public void setCollectionDataSource(CollectionDataSource dataSource) {
    m_collectionDataSource = dataSource;
  }

  public String getDataSourceName() {
    return m_dataSource.getName();
  }

  public CollectionStorageData getStorageData() {
    return m_storageData;
  }

  /** Saving checks the storage data with the data source; the stand-in keeps it in memory. */
  public void save(QueryRuntime runtime) throws TLException {
    m_dataSource.validateCollectionStorageData(m_storageData);
  }

  public void onAlterCollection(QueryRuntime runtime, CollectionStorageData storageData) throws TLException {
    m_collectionDataSource.onAlterCollection(runtime, storageData);
  }

  public GrantList getPermissions() {
    return m_permissions;
  }

  public CollectionDocument getCollectionDescriptor() {
    return this;
  }

  public void onAlterTriggers(Triggers triggers, Object unused) throws TLException {
    setTriggers(triggers);
  }

  /** The trigger set for the event, or null. */
  public Trigger getTrigger(String event) {
    final String body = getTriggers().get(event);
    return body == null ? null : new Trigger(event, body);
  }

  /** What a trigger instance is told about the collection: its id. */
  public CollectionId memorialize() {
    return m_id;
  }

  public void clear(QueryRuntime runtime) throws TLException {
    m_collectionDataSource.clear(runtime);
  }

  /** Runs the drop-collection trigger, deletes the collection's data and removes it. */
  public void delete(QueryRuntime runtime) throws TLException {
    final Trigger trigger = getTrigger("drop-collection");
    if (trigger != null) {
      final Action action = trigger.newInstance(runtime, memorialize());
      action.execute();
      if (!action.wasSuccessful()) {
        TraceLogMessage.error("Trigger drop-collection failed.", action.getError());
      }
    }
    m_collectionDataSource.delete(runtime);
    m_dataSource.removeCollection(this);
    synchronized (this) {
      m_isDeleted = true;
    }
  }

  public synchronized void putDocument(String id, CharArrayReference[] content) {
    m_documents.put(id, content);
    m_version++;
  }

  public synchronized CharArrayReference[] getDocument(String id) {
    return m_documents.get(id);
  }

  public synchronized List<String> getDocumentIds() {
    return new ArrayList<String>(m_documents.keySet());
  }

  public synchronized void clearDocuments() {
    m_documents.clear();
    m_version++;
  }

  /** Changes whenever a document is stored or removed. */
  public synchronized int getVersion() {
    return m_version;
  }
}
