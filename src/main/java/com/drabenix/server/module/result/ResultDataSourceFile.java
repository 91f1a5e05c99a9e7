/*
 * Routes deletes and inserts for one saved result document through a paging model instead of the
 * wrapped data source file. A delete hands the document id and the wrapped file to the paging
 * model. An insert writes through an in-memory renderer, exposed as a node output sequence by a
 * bridge; both are kept and reused while calls come from the same query runtime. Closing the file
 * also closes the current renderer.
 */
package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.error.server.DataSourceFileDeleteException;
import com.drabenix.error.server.DataSourceFileUpdateException;
import com.drabenix.error.server.DataSourceFileWriteException;
import com.drabenix.error.tlx.NativeQueryException;
import com.drabenix.server.datasources.DataSourceFile;
import com.drabenix.server.datasources.DataSourceFileParameters;
import com.drabenix.server.datasources.DelegatingDataSourceFile;
import com.drabenix.server.io.NodeOutputSequenceBridge;
import com.drabenix.server.io.WriteOptions;
import com.drabenix.server.names.Id;
import com.drabenix.xml.io.NodeOutputSequence;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.Writeable;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.LoadOptions;
import com.drabenix.xquery.update.UpdateProcessor;

class ResultDataSourceFile extends DelegatingDataSourceFile {


    /**
     * Shared with every renderer built here, so inserted output and deletes reach the same paging
     * model.
     */
    private final PagingModel m_pagingModel;
    private final String m_documentId;
    
    // Fields related to inserting
    private QueryRuntime     m_queryRuntime;
    private InMemoryRenderer m_inMemoryRenderer;
    private NodeOutputSequenceBridge m_nodeOutputSequenceBridge;
    
    
    ResultDataSourceFile(DataSourceFile dataSourceFile, PagingModel pagingModel, Id docToSave) {
    	super(dataSourceFile);

    	m_pagingModel = pagingModel;
    	// The id string is taken once here, so docToSave must be non-null.
    	m_documentId = docToSave.getId();
    }

	
	/* (non-Javadoc)
	 * @see com.drabenix.xquery.io.DocumentSource#delete(com.drabenix.xquery.QueryRuntime)
	 */
	public void delete(QueryRuntime runtime) throws DataSourceFileDeleteException {
		// The runtime is not used; the paging model decides how the document and the wrapped file
		// are removed.
		m_pagingModel.delete(m_documentId, getDataSourceFile());
	}

	public void delete(QueryRuntime runtime, boolean isContained) throws DataSourceFileDeleteException {
		// Behaves exactly like the single-argument delete, whatever isContained is.
		m_pagingModel.delete(m_documentId, getDataSourceFile());
	}

	public InputSequence query(QueryRuntime runtime) throws TLException {
		throw new UnsupportedOperationException("not yet implemented");
	}

	public InputSequence query(QueryRuntime runtime, LoadOptions options)
			throws TLException {
		throw new UnsupportedOperationException("not yet implemented");
	}

	public InputSequence query(QueryRuntime runtime, LoadOptions options,
			int pushdown) throws TLException {
		throw new UnsupportedOperationException("not yet implemented");
	}

	public UpdateProcessor getUpdateProcessor(QueryRuntime runtime,
			Queriable xquery, Writeable xupdate, WriteOptions options)
			throws TLException {
		throw new UnsupportedOperationException("not yet implemented");
	}

	public NodeOutputSequence getOutputSourceForInsert(DataSourceFileParameters parameters)
			throws DataSourceFileWriteException, NativeQueryException {
    	
    	// We can be tied to one query runtime - as should be one out per query
    	QueryRuntime queryRuntime = parameters.getQueryRuntime();
    	// Runtimes are compared by identity: two inserts from runtime A reuse one renderer after a
    	// reset, while a later insert from runtime B builds a new renderer and bridge.
    	if( m_inMemoryRenderer != null && m_queryRuntime == queryRuntime ) {
    		m_inMemoryRenderer.reset();
    	} else {
        	m_queryRuntime = queryRuntime;  
        	
        	m_inMemoryRenderer = new InMemoryRenderer(queryRuntime, m_pagingModel);
      		m_nodeOutputSequenceBridge = new NodeOutputSequenceBridge(m_inMemoryRenderer);

    	}
    	
      	// On reuse this is the same bridge object as before, still wired to the reset renderer.
      	return m_nodeOutputSequenceBridge;
	}

	public NodeOutputSequence getOutputSourceForUpdate(
			DataSourceFileParameters parameters)
			throws DataSourceFileUpdateException, NativeQueryException {
		throw new UnsupportedOperationException("not yet implemented");
	}

	
	public void close(QueryRuntime runtime) {
		super.close(runtime);
		// The renderer is null if no insert was ever requested, and only the most recent renderer
		// is closed.
		if( m_inMemoryRenderer != null ) {
		    // Close the in-memory renderer
		    m_inMemoryRenderer.close();
		}
	}

}
