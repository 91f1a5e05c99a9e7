// Stand-in of the server API: the native data source of one collection: files written through it store native
// documents in the collection, queries read them back.
package com.drabenix.server.datasources.tlx;

import com.drabenix.error.server.ClearDocumentsException;
import com.drabenix.error.server.DataSourceFileOpenException;
import com.drabenix.error.server.IdLookupException;
import com.drabenix.error.server.QueryFailedException;
import com.drabenix.error.tlx.CollectionDeleteException;
import com.drabenix.server.collections.Collection;
import com.drabenix.server.collections.Statistics;
import com.drabenix.server.datasources.CollectionDataSource;
import com.drabenix.server.datasources.CollectionDataSourceParameters;
import com.drabenix.server.datasources.DataSourceFile;
import com.drabenix.server.datasources.DataSourceFileParameters;
import com.drabenix.server.entryid.InternalEntryId;
import com.drabenix.server.io.NodeOutputSequenceBridge;
import com.drabenix.server.names.Id;
import com.drabenix.server.query.tlx.TLXNativeQueriable;
import com.drabenix.server.xquery.ServerRuntime;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.NodeOutputSequence;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.constructor.MarshalledContent;
import com.drabenix.xquery.framework.UniqueIdGenerator;
import com.drabenix.xquery.tlx.filter.FilterSelector;


public abstract class TLXCollectionDataSource extends CollectionDataSource {
  private static final UniqueIdGenerator DOCUMENT_IDS = new UniqueIdGenerator(CharArrayReference.NULL_REFERENCE);

  protected Collection m_associatedCollection;

  public TLXCollectionDataSource(int type, Id collectionId, Statistics statistics) {
  }

  public TLXCollectionDataSource(QueryRuntime runtime, int type, Collection collection, Statistics statistics) {
    m_associatedCollection = collection;
  }

  public void clear(QueryRuntime runtime) throws ClearDocumentsException {
    m_associatedCollection.clearDocuments();
  }

  public void delete(QueryRuntime runtime) throws CollectionDeleteException {
    m_associatedCollection.clearDocuments();
  }

  /** A new document of the collection; it is stored on close if anything was written to it. */
  public DataSourceFile openFile(QueryRuntime runtime, Id documentId, CollectionDataSourceParameters parameters)
      throws DataSourceFileOpenException {
    try {
      return new NativeFile(new InternalEntryId(m_associatedCollection.getCollectionId(),
          DOCUMENT_IDS.generate().toString()));
    } catch (IdLookupException e) {
      throw new DataSourceFileOpenException(e.getMessage());
    }
  }

  public Queriable query(QueryRuntime runtime, InternalEntryId collectionId, FilterSelector selector)
      throws QueryFailedException {
    return new TLXNativeQueriable(m_associatedCollection, collectionId.getCollectionId(), selector);
  }

  private final class NativeFile implements DataSourceFile {
    private final InternalEntryId m_entryId;
    private final MarshalledContent m_content = new MarshalledContent() {
      protected int getMaxSpanSize() {
        return 4096;
      }

      protected int writeName(QName name) {
        return ServerRuntime.getInstance().getNameTable().add(name).getUniqueId();
      }

      protected CharArrayReference copyBuffer(CharArrayReference buffer, boolean endOfSpan) {
        return buffer.copy(true);
      }
    };

    NativeFile(InternalEntryId entryId) {
      m_entryId = entryId;
    }

    public NodeOutputSequence getOutputSourceForInsert(DataSourceFileParameters parameters) {
      return new NodeOutputSequenceBridge(m_content);
    }

    public InternalEntryId getInternalEntryId() {
      return m_entryId;
    }

    public void close(QueryRuntime runtime) {
      final CharArrayReference[] content = m_content.getContent();
      if (content.length > 0) {
        m_associatedCollection.putDocument(m_entryId.getDocumentId(), content);
      }
      m_content.clear();
    }

    public void end() {
    }
  }
}
