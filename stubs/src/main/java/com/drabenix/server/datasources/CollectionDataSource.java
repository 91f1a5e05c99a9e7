// Stand-in of the server API: the data source of one collection.
package com.drabenix.server.datasources;

import com.drabenix.error.TLException;
import com.drabenix.error.server.ClearDocumentsException;
import com.drabenix.error.server.DataSourceFileOpenException;
import com.drabenix.error.server.QueryFailedException;
import com.drabenix.error.tlx.CollectionDeleteException;
import com.drabenix.server.dataobjects.CollectionStorageData;
import com.drabenix.server.entryid.InternalEntryId;
import com.drabenix.server.names.Id;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.tlx.filter.FilterSelector;

public abstract class CollectionDataSource {
  public abstract void clear(QueryRuntime runtime) throws ClearDocumentsException;

  public abstract void delete(QueryRuntime runtime) throws CollectionDeleteException;

  /** A file to write a document of the collection into. */
  public abstract DataSourceFile openFile(QueryRuntime runtime, Id documentId,
      CollectionDataSourceParameters parameters) throws DataSourceFileOpenException;

  public abstract Queriable query(QueryRuntime runtime, InternalEntryId collectionId, FilterSelector selector)
      throws QueryFailedException;

  /** The collection's storage data was changed. */
  public abstract void onAlterCollection(QueryRuntime runtime, CollectionStorageData storageData)
      throws TLException;
}
