/*
 * Backs one result-cache collection and expires it on a schedule. Each instance takes its id from
 * the collection and shares a PagingModel with publishers through the static PAGING_MODELS map,
 * keyed by that id. It registers itself with the Scheduler for a single run at m_expiresAt.
 * Opening files moves the deadline to now plus the expiry period. When the deadline comes, execute
 * queues an ExpiryWorker, while delete removes the paging model and cancels the schedule. Queries
 * and file opens are wrapped so that results go through the shared paging model.
 */
package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.error.server.ClearDocumentsException;
import com.drabenix.error.server.DataSourceFileOpenException;
import com.drabenix.error.server.IdCreationException;
import com.drabenix.error.server.IdLookupException;
import com.drabenix.error.server.QueryFailedException;
import com.drabenix.error.tlx.CollectionDeleteException;
import com.drabenix.server.Server;
import com.drabenix.server.action.Action;
import com.drabenix.server.action.SystemAction;
import com.drabenix.server.action.TransactionAction;
import com.drabenix.server.collections.Collection;
import com.drabenix.server.collections.Statistics;
import com.drabenix.server.common.TraceLogMessage;
import com.drabenix.server.dataobjects.CollectionStorageData;
import com.drabenix.server.datasources.CollectionDataSourceParameters;
import com.drabenix.server.datasources.DataSourceFile;
import com.drabenix.server.datasources.file.RulesDataSourceFile;
import com.drabenix.server.datasources.tlx.TLXCollectionDataSource;
import com.drabenix.server.entryid.InternalEntryId;
import com.drabenix.server.names.CollectionId;
import com.drabenix.server.names.Id;
import com.drabenix.server.query.tlx.TLXNativeQueriable;
import com.drabenix.server.xquery.ServerRuntime;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.event.Event;
import com.drabenix.util.event.EventListener;
import com.drabenix.util.scheduler.Schedulable;
import com.drabenix.util.scheduler.Scheduler;
import com.drabenix.util.scheduler.SchedulerException;
import com.drabenix.util.scheduler.TimeResult;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.framework.UniqueIdGenerator;
import com.drabenix.xquery.tlx.filter.FilterSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.exolab.castor.types.Duration;

public class ResultCollectionDataSource extends TLXCollectionDataSource implements Schedulable {
   private final ResultDataSource m_resultDataSource;
   private final PagingModel m_pagingModel;
   private final UniqueIdGenerator m_uniqueIdGenerator;
   private String m_id;
   private String m_globalId;
   /**
    * Absolute deadline in milliseconds since the epoch: the time it was last set plus m_expireIn.
    */
   private long m_expiresAt;
   private long m_expireIn;
   /**
    * Registration handle from the Scheduler; zero means nothing has been registered yet.
    */
   private long m_schedulerId;

   //the collection if it's passed in
   private Collection m_collection;

   /**
    * Shared by all instances and by the publisher methods; every access locks the map itself. A
    * model may exist before its data source, created by beginPublisher, and is associated with the
    * data source later by createPagingModel.
    */
   private static final Map<String, PagingModel> PAGING_MODELS = new HashMap<String, PagingModel>();

   ResultCollectionDataSource(ResultDataSource dataSource, int type, Id collectionId, Statistics statistics, long expireIn) {
      super(type, collectionId, statistics);
      m_resultDataSource = dataSource;
      m_id = collectionId.getId();
      // The global id is the scheduler identifier and the key used to find a running expiry
      // worker; for id abc it is resultcache\abc.
      m_globalId = "resultcache\\" + m_id;
      m_expireIn = expireIn;
      m_expiresAt = System.currentTimeMillis() + m_expireIn;
      // m_id must be set before this call, because createPagingModel reads it through getId.
      m_pagingModel = createPagingModel(this);
      m_uniqueIdGenerator = new UniqueIdGenerator(CharArrayReference.NULL_REFERENCE);
      m_resultDataSource.register(m_pagingModel);
      reschedule();
   }

   ResultCollectionDataSource(QueryRuntime queryRuntime, ResultDataSource dataSource, int type, Collection collection, Statistics statistics, long expireIn)
   throws TLException {
      super(queryRuntime, type, collection, statistics);
      m_resultDataSource = dataSource;
      m_collection = collection;
      m_id = getId(collection);
      m_globalId = "resultcache\\" + m_id;
      m_expireIn = expireIn;
      m_expiresAt = System.currentTimeMillis() + m_expireIn;
      m_pagingModel = createPagingModel(this);
      m_uniqueIdGenerator = new UniqueIdGenerator(CharArrayReference.NULL_REFERENCE);
      m_resultDataSource.register(m_pagingModel);
      reschedule();
   }

   /**
    * Not recurrent and without a time limit (-1), so the scheduler runs execute once at the
    * deadline.
    */
   public synchronized boolean isRecurrent() {
      return false;
   }

   public long getTimeLimit() {
      return -1;
   }

   public TimeResult schedule()
   throws SchedulerException {
      return new TimeResult(m_expiresAt, -1);
   }

   public void execute() {
      // Expiry runs asynchronously as an ExpiryWorker inside a transaction and a system action on
      // the server processor. The worker is given the global id, which is the same key isExecuting
      // looks up.
      final Action expiryWorker = new ExpiryWorker(ServerRuntime.getInstance(), m_associatedCollection, getGlobalId());
      final Action transaction = new TransactionAction(expiryWorker);
      final SystemAction systemAction = new SystemAction(transaction);
      Server.getInstance().getProcessor().execute(systemAction);
      TraceLogMessage.info("Expiring result cache " + m_id + ".");
   }

   public void stop() {
      assert false : "Should never be called - this item has no time limit.";
   }

   public void release() {}

   public boolean isExecuting() {
      return Server.getInstance().getProcessor().findActiveWorker(getGlobalId()) != null;
   }

   public String getIdentifer() {
      return m_globalId;
   }

   public void addEventListener(EventListener listener) {} //ignored

   public void removeEventListener(EventListener listener) {} //ignored

   public void removeAllEventListeners() {} //ignored

   public void notifyEventListeners(Event event) {} //ignored

   public void clear(QueryRuntime queryRuntime)
   throws ClearDocumentsException {
      try {
         super.clear(queryRuntime);
      } finally {
         // Done in finally so the paging model is emptied even when clearing the stored documents
         // fails.
         m_pagingModel.clear();
      }
   }

   public void delete(QueryRuntime queryRuntime)
   throws CollectionDeleteException {
      // Detached from the result data source and removed from the shared map before the collection
      // itself is deleted.
      m_resultDataSource.deregister(m_pagingModel);
      removeStatus(m_id);
      super.delete(queryRuntime);
      // Once deleted, its pending expiry is cancelled, so the cache is not expired again later.
      Scheduler.getInstance().deregister(m_schedulerId);
   }

   public DataSourceFile openFile(QueryRuntime queryRuntime, Id collectionId, CollectionDataSourceParameters params)
   throws DataSourceFileOpenException {
      // Every open counts as use and moves the deadline to now plus the expiry period.
      touch();
      final DataSourceFile file = super.openFile(queryRuntime, collectionId, params);
      return new ResultDataSourceFile(file, m_pagingModel, collectionId);
   }

   public void onAlterCollection(QueryRuntime queryRuntime, CollectionStorageData storageData)
   throws TLException {
      // Only a present expires duration changes the period; a null duration leaves it as it is.
      // The cast requires result-cache storage data.
      final Duration duration = ((ResultStorageData)storageData).getExpires();
      if (duration != null) {
         final long ms = duration.toLong(); //toLong is somewhat misleading. it's actually milliseconds, the lowest possible granularity.
         setExpiryTime(ms);
      }
   }

   public Queriable query(QueryRuntime queryRuntime, InternalEntryId collectionId, FilterSelector selector)
   throws QueryFailedException {
      // The caller's selector is replaced by a ResultFilterSelector. The native queriable is
      // wrapped with the shared paging model and a name made of SAVED_BASE followed by the id.
      return new ResultQueriable(new UnsyncStringBuffer().append(ResultFilterSelector.SAVED_BASE).append(getId()), m_pagingModel, (TLXNativeQueriable)super.query(queryRuntime, collectionId, new ResultFilterSelector()));
   }

   public DataSourceFile openNativeFile(QueryRuntime queryRuntime, Id collectionId)
   throws DataSourceFileOpenException {
      // m_collection is set only by the constructor that takes a Collection, so this is meant for
      // instances built that way.
      assert m_collection != null; //should never call this with null
      final DataSourceFile file = super.openFile(queryRuntime, collectionId, CollectionDataSourceParameters.DEFAULT_COLLECTION_DATASOURCE_PARAMS);
      return new RulesDataSourceFile(file, m_collection);
   }

   public Queriable queryNative(QueryRuntime queryRuntime, InternalEntryId collectionId, FilterSelector selector)
   throws QueryFailedException {
      // Runs the same query as query but returns it unwrapped, without the paging model.
      return super.query(queryRuntime, collectionId, new ResultFilterSelector());
   }

   static PagingModel getPagingModel(String id) {
      synchronized (PAGING_MODELS) {
         return PAGING_MODELS.get(id);
      }
   }

   static boolean isPopulating(String id) {
      synchronized (PAGING_MODELS) {
         final PagingModel pagingModel = PAGING_MODELS.get(id);
         // False when no model exists for the id.
         return pagingModel != null && pagingModel.isPublishingActive();
      }
   }

   static void removeStatus(String id) {
      synchronized (PAGING_MODELS) {
         PAGING_MODELS.remove(id);
      }
   }

   static void beginPublisher(String id) {
      PagingModel pagingModel = null;
      synchronized (PAGING_MODELS) {
         pagingModel = PAGING_MODELS.get(id);
         if (pagingModel == null) {
            // A publisher may begin before any data source exists for the id; the model created
            // here is associated with that data source later by createPagingModel.
            pagingModel = new PagingModel();
            PAGING_MODELS.put(id, pagingModel);
         }
      }
      // Called outside the map lock, which guards only the map and not the model.
      pagingModel.beginPublisher();
   }

   static void endPublisher(String id) {
      PagingModel pagingModel = null;
      synchronized (PAGING_MODELS) {
         pagingModel = PAGING_MODELS.get(id);
         // Expects a model left in the map by beginPublisher or by a data source constructor.
         assert pagingModel != null;
      }
      pagingModel.endPublisher();
   }

   static PagingModel createPagingModel(ResultCollectionDataSource collection) {
      synchronized (PAGING_MODELS) {
         final String id = collection.getId();
         PagingModel model = PAGING_MODELS.get(id);
         if (model == null) {
            model = new PagingModel(collection);
            PAGING_MODELS.put(id, model);
         } else {
            model.associate(collection);
         }
         return model;
      }
   }

   static Iterator<PagingModel> getPagingModels() {
      ArrayList<PagingModel> pagingModels = null;
      synchronized (PAGING_MODELS) {
         // Copies the values so callers iterate over a snapshot without holding the lock.
         pagingModels = new ArrayList<PagingModel>(PAGING_MODELS.values());
      }
      return pagingModels.iterator();
   }

   final CharArrayReference newUniqueId() {
      synchronized (m_uniqueIdGenerator) {
         // Generation is serialized on the generator, and the result is copied before it is
         // returned.
         return m_uniqueIdGenerator.generate().copy(true);
      }
   }

   public final String getId() {
      return m_id;
   }

   public final String getGlobalId() {
      return m_globalId;
   }

   public final synchronized void touch() {
      final long oldExpiryTime = m_expiresAt;
      m_expiresAt = System.currentTimeMillis() + m_expireIn;
      // Reschedules only when the new deadline is earlier than the old one, which happens when the
      // period was shortened. For example, an old deadline of 10,000, a current time of 5,000 and
      // a period of 2,000 give 7,000, so it reschedules. A later deadline keeps the existing
      // registration.
      if (oldExpiryTime > m_expiresAt) {
         reschedule();
      }
   }

   public final void setExpiryTime(long expireIn) {
      m_expireIn = expireIn;
      touch();
   }

   public final InternalEntryId getInternalEntryId() {
      InternalEntryId id = null;
      try {
         // Returns null if the id cannot be built and assertions are off.
         id = new InternalEntryId(new CollectionId(ResultFunctions.RESULT_DATABASE, getId()));
      } catch (IdCreationException e) {
         assert false : "Should never happen.";
         TraceLogMessage.debug(e);
      }
      return id;
   }

   private static String getId(Collection collection) {
      String id = null;
      try {
         // Yields null if the id lookup fails; the error is only logged at debug level.
         id = collection.getCollectionId().getId();
      } catch (IdLookupException e) {
         TraceLogMessage.debug(e);
      }
      return id;
   }

   private synchronized void reschedule() {
      final Scheduler scheduler = Scheduler.getInstance();
      try {
         // Cancels the earlier registration, so each instance has at most one pending expiry.
         if (m_schedulerId != 0) {
            scheduler.deregister(m_schedulerId);
         }
         m_schedulerId = scheduler.register(this);
         TraceLogMessage.info("Registering " + m_id + " for expiry.");
      } catch (TLException e) {
         TraceLogMessage.error(e);
      } catch (InterruptedException e) {
         TraceLogMessage.error(e);
         // Restores the interrupt status after logging.
         Thread.currentThread().interrupt();
      }
   }
}
