package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.error.server.UserException;
import com.drabenix.server.Server;
import com.drabenix.server.action.Action;
import com.drabenix.server.action.SystemAction;
import com.drabenix.server.action.TransactionAction;
import com.drabenix.server.admin.action.CreateCollectionTriggerAction;
import com.drabenix.server.admin.action.DropCollectionTriggerAction;
import com.drabenix.server.collections.Collection;
import com.drabenix.server.collections.CollectionInstanceFactory;
import com.drabenix.server.common.RequestStateManager;
import com.drabenix.server.common.TraceLogMessage;
import com.drabenix.server.database.concurrent.SynchronizationManager;
import com.drabenix.server.dataobjects.Grant;
import com.drabenix.server.dataobjects.GrantList;
import com.drabenix.server.dataobjects.types.TriggerType;
import com.drabenix.server.datasources.RulesDataSource;
import com.drabenix.server.entryid.InternalEntryId;
import com.drabenix.server.names.CollectionId;
import com.drabenix.server.names.DataSourceNameInstanceFactory;
import com.drabenix.server.names.DatabaseId;
import com.drabenix.server.plugin.ResultCachePlugin;
import com.drabenix.server.query.tlx.TLXNativeHandle;
import com.drabenix.server.security.TLSPermissionConstant;
import com.drabenix.server.session.Session;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.OverflowException;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSDayTimeDuration;
import com.drabenix.xml.types.XSDuration;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.module.BuiltInModule;
import com.drabenix.xquery.tlx.Statistics;

import java.text.ParseException;

import org.exolab.castor.types.Duration;

/**
 * This class implements the functions for the xdms:modules:result module that are
 * built-in.
 *
 */
public class ResultFunctions extends BuiltInModule {

	/**
	 * Result collections live in this database, and getCollection builds every collection id
	 * against it.
	 */
	public static final DatabaseId RESULT_DATABASE = new DatabaseId("result", true);

	private static final ResultFunctions INSTANCE = new ResultFunctions();
	/**
	 * The name locks taken in getCollection are scoped to this entry id. Its collection id is
	 * assigned in the static block below, before any lock is requested.
	 */
	private static final InternalEntryId COLLECTIONS_ID = new InternalEntryId();
	static {
		COLLECTIONS_ID.setCollectionId(CollectionId.COLLECTION_COLLECTION);
	}

	private static final CharArrayReference ACTIVE = new CharString("active");
	private static final CharArrayReference COMPLETE = new CharString("complete");

	/**
	 * Privatized constructor
	 */
	private ResultFunctions() {
		// The module namespace and its declaration resource are loaded from the classpath next to
		// this class. The superclass must be built before the functions below are registered.
		super(
			"xdms:modules:result",
			ResultFunctions.class.getResourceAsStream("xdms_modules_results.xml"));

		// These functions are registered with QUERY_RUNTIME_FACTORY. Their methods take the query
		// runtime as the first parameter.
		register("detail", BuiltInModule.QUERY_RUNTIME_FACTORY);
		register("set-completion-trigger", BuiltInModule.QUERY_RUNTIME_FACTORY);
		register("set-expiration-trigger", BuiltInModule.QUERY_RUNTIME_FACTORY);
		register("list", BuiltInModule.QUERY_RUNTIME_FACTORY);
		register("clear", BuiltInModule.QUERY_RUNTIME_FACTORY);
		register("set-expiration", BuiltInModule.QUERY_RUNTIME_FACTORY);
	}

	/**
	 * Returns the singleton instance of this class.
	 *
	 * @return singleton instance
	 */
	public static ResultFunctions getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens the named cache, creating it if it does not exist.
	 *
	 * @param collectionName the name of the collection
	 * @return true if the collection was created, else false
	 * @exception TLException if an error occurs
	 */
	public static XSBoolean ensure(XSString collectionName) throws TLException {
		// An empty name yields the empty boolean, not false. False means the collection already
		// existed.
		XSBoolean     result = XSBoolean.EMPTY;

		if (!collectionName.isEmpty()) {
			// The lookup releases its name lock before returning, so the existence check and the
			// creation below are not done under one lock.
			if (getCollection(collectionName) != null)
				result = XSBoolean.FALSE;
			else {
				ResultCacheRenderer.createCollection(collectionName, getCurrentUser());

				result = XSBoolean.TRUE;
			}
		}

		return result;
	}

	/**
	 * Determines whether a named cache has expired.  The cache has expired if it
	 * no longer exists.
	 *
	 * @param collectionName the name of the collection
	 * @return true if the collection no longer exists, else false
	 */
	public static XSBoolean isExpired(XSString collectionName) {
		XSBoolean result = XSBoolean.EMPTY;

		if (!collectionName.isEmpty()) {
			// True means no collection is found under the name. An empty name gives the empty
			// boolean instead.
			result = XSBoolean.getBoolean(getCollection(collectionName) == null);
		}

		return result;
	}

	/**
	 * Clears the contents of the named cache.
	 *
	 * @param queryRuntime the query runtime object
	 * @param collectionName the name of the collection
	 * @return true if the collection exists, else false
	 * @exception TLException if an error occurs
	 */
	public static XSBoolean clear(Object queryRuntime, XSString collectionName) throws TLException {
		XSBoolean result = XSBoolean.EMPTY;

		// With an empty name nothing is cleared and the empty boolean is returned.
		if (!collectionName.isEmpty()) {
			Collection  collection = getCollection(collectionName);

			if (collection != null) {
				collection.clear((QueryRuntime)queryRuntime);

				result = XSBoolean.TRUE;
			} else
				result = XSBoolean.FALSE;
		}

		return result;
	}


	/**
	 * Returns details about a collection through the provided output sequence.  The
	 * details are <code>QName:detail</code> with one <code>QName:expires</code>
	 * attribute, one <code>QName:count</code> attribute, a <code>QName:groups</code>
	 * element, and as many <code>QName:group</code> elements as there are groups
	 * granted permission to create query results in the collection.
	 *
	 * @param queryRuntime the query runtime
	 * @param resultSequence the output sequence
	 * @param collectionName the name of the collection
	 * @return resultSequence output sequence with the details of the specified
	 *			collection
	 * @exception TLException if an error occurs
	 */
	public static OutputSequence detail(
		Object              queryRuntime,
		OutputSequence      resultSequence,
		XSString            collectionName)
		throws TLException {

		assert queryRuntime instanceof QueryRuntime;
		assert resultSequence != null;
		assert collectionName != null;

		if (!collectionName.isEmpty()) {
			Collection  collection = getCollection(collectionName);

			if (collection != null) {
				QNameTable          nameTable = ((QueryRuntime)queryRuntime).getNameTable();
				// The status attribute reads "active" while the data source is still populating
				// the collection, and "complete" otherwise.
				boolean             populating = ResultCollectionDataSource.isPopulating(collectionName.toString());
				QName               detailName = nameTable.get(null, "detail");
				QName               expiresName = nameTable.get(null, "expires");
				QName               countName = nameTable.get(null, "count");
				QName               originatorName = nameTable.get(null, "originator");
				QName               statusName = nameTable.get(null, "status");
				QName               groupsName = nameTable.get(null, "groups");
				QName               groupName = nameTable.get(null, "group");
				ResultStorageData   storageData = (ResultStorageData)collection.getStorageData();
				XSDuration          duration = new XSDuration();
				Duration            expires = storageData.getExpires();
				XSInteger           documentCount = new XSInteger();
				UnsyncStringBuffer  stringBuffer = new UnsyncStringBuffer();

				// The stored duration's fields, including its sign, are copied into the XML
				// duration that is written as the expires attribute.
				duration.attach(
					expires.isNegative(),
					expires.getYear(),
					expires.getMonth(),
					expires.getDay(),
					expires.getHour(),
					expires.getMinute(),
					expires.getSeconds());

				documentCount.attachLong(getDocumentCount(collection));

				// Ordinals and depths form the tree. The detail element is at depth 0. Its
				// attributes and the groups element are at depth 1, each group element is at depth
				// 2, and its text is at depth 3.
				resultSequence.storeElement(1, null, detailName, 0, null, false);
				resultSequence.storeAttribute(2, null, expiresName, duration, 1, null, null, true);
				resultSequence.storeAttribute(3, null, countName, documentCount, 1, null, null, true);

				// One buffer is reused for the originator and then for every group name. It is
				// cleared before each group is appended.
				stringBuffer.append(storageData.getOriginator());

				resultSequence.storeAttribute(4, null, originatorName, stringBuffer, 1, null, null, true);

				resultSequence.storeAttribute(5, null, statusName, populating ? ACTIVE : COMPLETE, 1, null, null, true);

				resultSequence.storeElement(6, null, groupsName, 1, null, false);

				GrantList   grantList = collection.getPermissions();
				int         grantCount = grantList.getGrantCount();

				for (int i = 0; i < grantCount; i++) {
					Grant  grant = grantList.getGrant(i);

					// Only the first grant carrying the document-create permission is listed; the
					// break stops at it.
					if (grant.getPermission() == TLSPermissionConstant.DOCUMENT_CREATE_PERMISSION) {
						int    groupCount = grant.getGroupCount();
						// Group ordinals continue after 6, and each group uses two of them. For
						// example, two groups take 7 and 8, then 9 and 10.
						int    ordinal = 6;

						for (int j = 0; j < groupCount; j++) {
							stringBuffer.clear();
							stringBuffer.append(grant.getGroup(j));

							resultSequence.storeElement(++ordinal, null, groupName, 2, null, false);
							resultSequence.storeText(++ordinal, stringBuffer, 3, true);
						}

						break;
					}
				}
			}
		}

		return resultSequence;
	}

	/**
	 * Sets the expiration duration of the collection.
	 *
	 * @param queryRuntime the query runtime object
	 * @param collectionName the name of the collection
	 * @param  expires the expiration duration
	 * @return true if the specified collection exists, else false
	 * @exception TLException if an error occurs
	 */
	public static XSBoolean setExpiration(Object queryRuntime, XSString collectionName, XSDayTimeDuration expires) throws TLException {
		assert collectionName != null;
		// Callers must pass a non-empty duration; only the collection name may be empty.
		assert expires != null && !expires.isEmpty();

		XSBoolean result = XSBoolean.EMPTY;

		if (!collectionName.isEmpty()) {
			Collection  collection = getCollection(collectionName);

			if (collection != null) {
				ResultStorageData   storageData = (ResultStorageData)collection.getStorageData();

				try {
					// The millisecond form is tried first. If the total overflows, the duration is
					// rebuilt by parsing its lexical form. A parse failure is not expected,
					// because the value already is a valid duration.
					storageData.setExpires(new Duration(expires.getTotalMilliseconds()));
				} catch (OverflowException ex) {
					try {
						storageData.setExpires(new Duration(expires.asString()));
					} catch (ParseException ex2) {
						assert false;
					}
				}

				// The new expiry is persisted first and then reported through onAlterCollection.
				collection.save((QueryRuntime)queryRuntime);
				collection.onAlterCollection((QueryRuntime)queryRuntime, storageData);

				result = XSBoolean.TRUE;
			} else
				result = XSBoolean.FALSE;
		}

		return result;
	}

	/**
	 * Lists results in the collection subject to paging.
	 *
	 * @param queryRuntime the query runtime object
	 * @param outputSequence the output sequence for the results
	 * @param collectionName the name of the collection
	 * @param start the ordinal of the first document rendered
	 * @param count the maximum number of documents rendered or empty for no limit
	 * @return output sequence with the specified results
	 * @exception TLException if an error occurs
	 */
	public static OutputSequence list(
		Object          queryRuntime,
		OutputSequence  outputSequence,
		XSString        collectionName,
		XSInteger       start,
		XSInteger       count)
		throws TLException {

		assert queryRuntime instanceof QueryRuntime;
		assert outputSequence != null;
		assert collectionName != null;
		assert start != null;
		assert count != null;

		if (!collectionName.isEmpty()) {
			QueryRuntime    runtime = (QueryRuntime)queryRuntime;

			// The result collection is looked up through the runtime by its internal URI before
			// the paging model is read. The returned value is not used.
			runtime.getQueriable(new UnsyncStringBuffer("tiginternal:///result/").append(collectionName));

			// An empty start defaults to 1, and an empty count means no limit.
			int             startValue = start.isEmpty() ? 1 : start.getIntegerValue();
			int             countValue = count.isEmpty() ? Integer.MAX_VALUE : count.getIntegerValue();
			PagingModel     pagingModel = ResultCollectionDataSource.getPagingModel(collectionName.toString());

			// A start of 0 or less is treated as 1.
			if (startValue < 1)
				startValue = 1;

			// With no paging model for the name, nothing is written and the sequence is returned
			// as it came. The count of documents gives the last position to write.
			if (pagingModel != null)
				pagingModel.output(runtime, outputSequence, startValue, (int)Math.min(Integer.MAX_VALUE, startValue - 1L + countValue));
		}

		return outputSequence;
	}

	/**
	 * Retrieves the collection with the given name.  No exception is thrown, but
	 * null returned, if the collection does not exist.
	 *
	 * @param collectionName the name of the collection
	 * @return the collection or null if the collection does not exist
	 */
	static Collection getCollection(CharArrayReference collectionName) {
		// The name lock is held only for the lookup. Any TLException is taken to mean the
		// collection does not exist, so null is returned.
		Collection  collection = null;
		String      nameString = collectionName.toString();
		long        lock = 0;

		try {
			lock = acquireCollectionNameLock(nameString);

			CollectionId  id = new CollectionId(RESULT_DATABASE, nameString);

			if (ResultCachePlugin.RULES_DATA_SOURCE.contains(id))
				collection = CollectionInstanceFactory.getCollection(id);
		} catch (TLException ex) {
			// it does not exist
		} finally {
			// A lock id of 0 means acquisition failed or never happened, so there is nothing to
			// release.
			if (lock != 0) {
				try {
					releaseCollectionNameLock(nameString, lock);
				} catch (TLException ex) {
					// A failed release is logged and not rethrown, so the lookup result still
					// reaches the caller.
					TraceLogMessage.error(ex);
				}
			}
		}

		return collection;
	}

	/**
	 * Sets (or clears) the post-population trigger associated with a collection.
	 * The collection is created if it does not exist.
	 *
	 * @param queryRuntime the query runtime object
	 * @param collectionName the name of the collection
	 * @param trigger the body of the trigger; empty deletes the trigger
	 * @return true if the trigger was set, else the result of dropping it
	 * @exception TLException if an error occurs
	 */
	public static XSBoolean setCompletionTrigger(Object queryRuntime, XSString collectionName, XSString trigger) throws TLException {
		XSBoolean      result = XSBoolean.EMPTY;

		if (!collectionName.isEmpty()) {
			Collection  collection = getCollection(collectionName);
			Action      action;

			// A missing collection is created with the current user, which may be null, as owner.
			if (collection == null)
				collection = ResultCacheRenderer.createCollection(collectionName, getCurrentUser());
			
			// An empty body drops the "after-population" trigger. The drop action fills in the
			// fresh boolean returned to the caller.
			if (trigger.isEmpty()) {
				result = new XSBoolean();

				action = new DropCollectionTriggerAction((QueryRuntime)queryRuntime, collection, ResultDataSource.AFTER_POPULATION, result);
			} else {
				result = XSBoolean.TRUE;

				action = new CreateCollectionTriggerAction((QueryRuntime)queryRuntime, collection, ResultDataSource.AFTER_POPULATION, TriggerType.XQUERY.toString(), trigger);
			}
			
			// The trigger change runs as a system action inside its own transaction. A failure is
			// reported through the query runtime, not thrown here.
			new SystemAction(new TransactionAction(action), false).execute();
			
			if (!action.wasSuccessful())
				((QueryRuntime)queryRuntime).error(action.getError());
		}

		return result;
	}

	/**
	 * Sets (or clears) the expiration trigger associated with a collection.
	 * The collection is created if it does not exist.
	 *
	 * @param queryRuntime the query runtime object
	 * @param collectionName the name of the collection
	 * @param trigger the body of the trigger; empty deletes the trigger
	 * @return true if the trigger was set, else the result of dropping it
	 * @exception TLException if an error occurs
	 */
	public static XSBoolean setExpirationTrigger(Object queryRuntime, XSString collectionName, XSString trigger) throws TLException {
		XSBoolean      result = XSBoolean.EMPTY;

		if (!collectionName.isEmpty()) {
			Collection  collection = getCollection(collectionName);
			Action      action;

			if (collection == null)
				collection = ResultCacheRenderer.createCollection(collectionName, getCurrentUser());
			
			// This is the same as the completion trigger, but for the "drop-collection" event.
			if (trigger.isEmpty()) {
				result = new XSBoolean();

				action = new DropCollectionTriggerAction((QueryRuntime)queryRuntime, collection, ResultDataSource.EXPIRATION, result);
			} else {
				result = XSBoolean.TRUE;

				action = new CreateCollectionTriggerAction((QueryRuntime)queryRuntime, collection, ResultDataSource.EXPIRATION, TriggerType.XQUERY.toString(), trigger);
			}
			
			new SystemAction(new TransactionAction(action), false).execute();
			
			if (!action.wasSuccessful())
				((QueryRuntime)queryRuntime).error(action.getError());
		}

		return result;
	}

	// Utility methods

	/**
	 * Returns the number of top-level XML documents in the named collection.
	 *
	 * @param collection the collection
	 * @return the document count
	 * @exception TLException if an error occurs
	 */
	private static long getDocumentCount(Collection collection) throws TLException {

		// A local session is initialized for the collection's data source before the native handle
		// is opened.
		RulesDataSource.initializeLocalSession(
			DataSourceNameInstanceFactory.getInstance().getName(
				collection.getDataSourceName()));

		InternalEntryId       id = new InternalEntryId(collection.getCollectionId());
		TLXNativeHandle       handle = new TLXNativeHandle(id);

		try {
			return Statistics.getDocumentCount(handle.getHandle(), false);
		} finally {
			handle.release();
		}
	}

	/**
	 * Acquires a lock on the collection name.
	 *
	 * @param name the name
	 * @return lock id
	 * @exception TLException if an error occurs
	 */
	private static long acquireCollectionNameLock(String name) throws TLException {
		// The arguments after the name must match those passed to releaseNameLock for the same
		// lock id.
		return ((SynchronizationManager)Server.getInstance().getServerSynchronizationManager()).acquireNameLock(
				COLLECTIONS_ID,
				name,
				1,
				false);
	}

	/**
	 * Releases a lock on the collection name.
	 *
	 * @param name the name
	 * @param lockId the lock id
	 * @exception TLException if an error occurs
	 */
	private static void releaseCollectionNameLock(String name, long lockId) throws TLException {
		((SynchronizationManager)Server.getInstance().getServerSynchronizationManager()).releaseNameLock(
			COLLECTIONS_ID,
			name,
			false,
			1,
			lockId);
	}

	/**
	 * Returns the current user.
	 *
	 * @return name of the current user or null
	 */
	private static String getCurrentUser() {
		String		loginName = null;

		try {
			// A UserException leaves the name null, and callers pass that on as the owner; so does
			// a request without a session.
			Session session = RequestStateManager.getUserSession();
			if (session != null)
				loginName = session.getUser().getLoginName();
		} catch (UserException ex) {
			// ignored; the login name stays null
		}

		return loginName;
	}
}
