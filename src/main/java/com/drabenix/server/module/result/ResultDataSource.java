package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.error.server.CollectionException;
import com.drabenix.error.server.DataSourceException;
import com.drabenix.error.server.InvalidContentStorageDataException;
import com.drabenix.error.tlx.CollectionCreateException;
import com.drabenix.server.castor.NativeDataSourceInstanceData;
import com.drabenix.server.collections.Collection;
import com.drabenix.server.collections.Statistics;
import com.drabenix.server.common.TraceLogMessage;
import com.drabenix.server.dataobjects.CollectionDocument;
import com.drabenix.server.dataobjects.CollectionStorageData;
import com.drabenix.server.dataobjects.Trigger;
import com.drabenix.server.dataobjects.Triggers;
import com.drabenix.server.dataobjects.tlx.TLXDatasourceInstanceData;
import com.drabenix.server.dataobjects.types.TriggerEventType;
import com.drabenix.server.dataobjects.types.TriggerType;
import com.drabenix.server.datasources.AbstractNativeDataSource;
import com.drabenix.server.datasources.CollectionDataSource;
import com.drabenix.server.datasources.DataSourceServices;
import com.drabenix.server.datasources.DatasourceDescriptorDecorator;
import com.drabenix.server.idle.IdleNotification;
import com.drabenix.server.names.Id;
import com.drabenix.util.Home;
import com.drabenix.xml.types.OverflowException;
import com.drabenix.xml.types.XSDayTimeDuration;
import com.drabenix.xquery.QueryRuntime;

import java.util.LinkedList;

import javax.naming.NamingException;

import org.exolab.castor.types.Duration;

/**
 * Datasource for the results produced by the Server.
 * 
 */
public class ResultDataSource extends AbstractNativeDataSource {
	
	//----------------------------------------------------------------------------
	// Globals that can be used to altar Paging Behavior
	//----------------------------------------------------------------------------
	
	// Default expiry time of paged result collections is 30 Minutes
	public static final long DEFAULT_EXPIRY_TIME = 1800000;
	
	
	public static final String EXPIRY_KEY             = "ServerConfiguration.Globals.Paging.Expiry";
	public static final String COMPLETION_TRIGGER_KEY = "ServerConfiguration.Globals.Paging.CompletionTrigger";
	public static final String EXPIRATION_TRIGGER_KEY = "ServerConfiguration.Globals.Paging.ExpirationTrigger";
	
	public static final String AFTER_POPULATION = "after-population";
	public static final String EXPIRATION = "drop-collection";
	
	
	//----------------------------------------------------------------------------
	// Instance
	//----------------------------------------------------------------------------
	
	private final LinkedList<PagingModel> m_pagingModels = new LinkedList<PagingModel>();
	
	/**
	 * The model the idle callback is paging outside the queue lock; cleared if it is deregistered
	 * meanwhile, so it is not put back.
	 */
	private PagingModel m_paging;
	
	/**
	 * Register for idle notification.
	 */
	private IdleNotification m_idleNotification;


	/**
	 * Default constructor.
	 *
	 * @param descriptor  for the Data Source.
	 * @param services    for the Data Source.
	 */
	public ResultDataSource(DatasourceDescriptorDecorator descriptor, DataSourceServices services) {
		super(descriptor, services);
		
		// Registration happens in the constructor, so every instance takes part in idle paging
		// until close.
		registerForIdleNotification();
	}
	
	
	public void close(boolean forClose) throws DataSourceException {
		try {
			// The notification is null only if construction did not get as far as creating it.
			if( m_idleNotification != null ) {
				m_idleNotification.unregister();
			}
		} catch (TLException e) {
			throw new DataSourceException(e.getCode(), e.getExternalCode(), e);
		} finally {
			// The superclass close runs even when unregistering fails, and the failure is then
			// rethrown as a DataSourceException.
			super.close(forClose);
		}
	}


	/**
	 * Validate the collection storage data.
	 *
	 * @param data  which should be checked.
	 * @throws CollectionException if an error occurs.
	 */
	public void validateCollectionStorageData(CollectionStorageData data)
			throws CollectionException {
		// Storage data must be a ResultStorageData with a non-null expiry; null data is rejected
		// the same way.
		if( data == null || !(data instanceof ResultStorageData) ) {
			throw new InvalidContentStorageDataException();
		}
		if( ((ResultStorageData) data).getExpires() == null ) {
			throw new InvalidContentStorageDataException();
		}
	}


	/**
	 * Get the default storage data for this data source.
	 *
	 * @return the default storage data.
	 */
	public CollectionStorageData getDefaultStorageData() throws TLException {
		// NO error need be thrown
		ResultStorageData data = new ResultStorageData();
		data.setCompression(0);
		// The default expiry is read again on each call, so a changed configured value is picked
		// up for new collections.
		data.setExpires(new Duration(getExpiry()));
		return data;
	}
	
	public boolean removeCollection(CollectionDocument collectionDocument) {
		// The outcome of the superclass removal is ignored and true is always returned.
		super.removeCollection(collectionDocument);
		
		return true;
	}

	public void createCollection(QueryRuntime runtime, Collection collection) throws CollectionCreateException {
	    // Adding default Triggers
	    
		String completionTrigger = getDefaultTrigger(COMPLETION_TRIGGER_KEY);
	    String expirationTrigger = getDefaultTrigger(EXPIRATION_TRIGGER_KEY);
	    
		// Triggers are set on the descriptor and applied to the collection before the superclass
		// creates it, and only when at least one default trigger is configured.
		if( (completionTrigger != null) || (expirationTrigger != null) ) {
			Triggers triggers = new Triggers();
			
			if( completionTrigger != null ) {
				Trigger completion = new Trigger();
				completion.setContent(completionTrigger);
				// The event values come from AFTER_POPULATION and EXPIRATION, which must match
				// names known to TriggerEventType.valueOf.
				completion.setEvent(TriggerEventType.valueOf(AFTER_POPULATION));
				completion.setType(TriggerType.XQUERY);
				
				triggers.addTrigger(completion);
			}
			
			if( expirationTrigger != null ) {
				Trigger expiry = new Trigger();
				expiry.setContent(expirationTrigger);
				expiry.setEvent(TriggerEventType.valueOf(EXPIRATION));
				expiry.setType(TriggerType.XQUERY);
				
				triggers.addTrigger(expiry);
			}
			
			collection.getCollectionDescriptor().setTriggers(triggers);
			
			try {
				collection.onAlterTriggers(triggers, null);
			} catch(TLException error) {
				throw new CollectionCreateException(error.getCode(), error.getExternalCode(), error);
			}
		}
	    
		super.createCollection(runtime, collection);
	}
	

	/**
	 * Create a new data source instance for a collection.
	 *
	 * @param  runtime     the query runtime.
	 * @param  id          of the collection.
	 * @param  ndsid       for the collection.
	 * @param statistics A statistics object managed by the datasource.
	 * @return a new data source for the collection.
	 */
	protected CollectionDataSource newCollectionDataSource(
			QueryRuntime runtime, int id, Id ndsid, Statistics statistics) {
		// Each collection data source receives the expiry as it is configured at the time it is
		// created.
		return new ResultCollectionDataSource(this, id, ndsid, statistics, getExpiry());
	}
	

	/**
	 * Create a new data source instance for a collection.
	 *
	 * @param  runtime     the query runtime.
	 * @param  id          of the collection.
	 * @param  collection and control over the collection.
	 * @param statistics A statistics object managed by the datasource.
	 * @return a new data source for the collection.
	 */
	protected CollectionDataSource newCollectionDataSource(
			QueryRuntime runtime, int id, Collection collection, Statistics statistics)
			throws TLException {
		return new ResultCollectionDataSource(runtime, this, id, collection, statistics, getExpiry());
	}
	

	/**
	 * Get the type for this data source.
	 */
	protected String getDataSourceType() {
		return "result";
	}
	

	/**
	 * Construct new instance data for a data source.
	 *
	 * @return the instance data.
	 */
	protected NativeDataSourceInstanceData newNativeDataSourceInstanceData() {
		return new TLXDatasourceInstanceData();
	}
	
   
    /**
     * Register the fact that result collection is paged, and may require paging.
     * @param pagingModel New paging model
     */
	public final void register(PagingModel pagingModel) {
		// Registration and deregistration lock the queue the idle callback uses.
		synchronized(m_pagingModels) {
		    m_pagingModels.addLast(pagingModel);
		}
	}


    /**
     * De-register the fact that result collection is paged, and may require paging.
     * @param pagingModel New paging model
     */
	public final void deregister(PagingModel pagingModel) {
		synchronized(m_pagingModels) {
		    // Removing a model that is not registered has no effect.
		    m_pagingModels.remove(pagingModel);
		    if (m_paging == pagingModel)
		    	m_paging = null;
		}
	}
	
	
	/**
	 * Get one of the default system triggers
	 * @param key Key to be looked up
	 * @return Trigger of <code>null</code> if no trigger is specified
	 */
	private static String getDefaultTrigger(String key) {
	    String defaultTrigger = null;
	    
	    try {
	    	// A lookup failure means the trigger is not configured and null is returned.
	    	defaultTrigger = (String) Home.getInitialContext().lookup(key);
	    } catch(NamingException error) {
	    	// no trigger configured
	    }
	    
	    return defaultTrigger;
	}
	

	/**
	 * Get the expiration period.
	 * @return the expiration time of paged collections.
	 */
	private static long getExpiry() {
	    long expiry = DEFAULT_EXPIRY_TIME;
	    String strExpiry = null;
	    
	    try {
	    	// A missing entry leaves strExpiry null and the default applies.
	    	strExpiry = (String) Home.getInitialContext().lookup(EXPIRY_KEY);
	    } catch(NamingException error) {
	    	// should not happen
	    }
	    
	    // Without a configured value, or when it fails to validate or overflows, the 30 minute
	    // default of 1800000 ms is kept; "PT1H" would give 3600000.
	    try {
		    if( strExpiry != null ) {
		        XSDayTimeDuration duration = new XSDayTimeDuration(strExpiry);
		        if( duration.validate() ) {
		        	expiry = duration.getTotalMilliseconds();
		        } else {
		        	TraceLogMessage.error(EXPIRY_KEY + " invalid.");
		        }
	        }
	    } catch(OverflowException error) {
			TraceLogMessage.error(EXPIRY_KEY + " should be limited to milliseconds.");
	    }
	    
	    return expiry;
	}

	
	/**
	 * Register for idle notification. Idle notification is received to perform the paging work:
	 * on each notification the first registered paging model is paged.
	 */
	private void registerForIdleNotification() {
		// Each idle callback pages at most one model: the head of the queue is taken off and put
		// back at the tail only while it still needs paging, so registered models are served in
		// turn.
		m_idleNotification = new IdleNotification("result_cache",1, true, false) {
			public void execute() {
				// The lock is the same one register and deregister take, so the queue cannot
				// change between the emptiness check and removeFirst. Paging itself runs outside
				// it, so register and deregister do not wait for it.
				PagingModel nextPagingModel = null;
				synchronized(m_pagingModels) {
					if( !ResultDataSource.this.m_pagingModels.isEmpty() ) {
						TraceLogMessage.info("Idle notification received for result paging");
						// TODO: note that the model is removed and then added to the end of the queue
						// So the order of checks to see if it should be paged will change continually
						nextPagingModel = ResultDataSource.this.m_pagingModels.removeFirst();
						m_paging = nextPagingModel;
					}
				}
				if( nextPagingModel != null ) {
					// The paging budget is 60000*2 = 120000 milliseconds, two minutes per
					// call.
					boolean stillNeedToPage = nextPagingModel.page(60000*2);
					synchronized(m_pagingModels) {
						if( stillNeedToPage && m_paging == nextPagingModel ) {
							ResultDataSource.this.m_pagingModels.addLast(nextPagingModel);
						}
						m_paging = null;
					}
				}
			}
		};
		
		// A failed registration is logged and not rethrown, so the data source is still built but
		// no paging runs on idle.
		try {
			m_idleNotification.registerForIdleTime();
		} catch (TLException e) {
			TraceLogMessage.error("Failed to register for idle notifications in result paging.", e);
		}
	}

}
