package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.server.action.Action;
import com.drabenix.xquery.QueryRuntime;

/**
 * <code>SaveAction</code> saves the whole result set into a cache.
 */
public class SaveAction extends Action {

	private final ResultProcessor m_resultProcessor;
	private final QueryRuntime m_queryRuntime;
	private final String m_originator;

	SaveAction(final ResultProcessor resultProcessor, final QueryRuntime runtime,
			final String originator) {

		m_resultProcessor = resultProcessor;
		m_queryRuntime = runtime;
		m_originator = originator;
	}

	@Override
	public void doExecute() throws TLException {

		final ResultCacheRenderer cacheRenderer = new ResultCacheRenderer(
				m_queryRuntime, m_originator);

		ProcessorList nodeList = null;
		ProcessorList last = null;

		// Keeps pulling while the processor is active; next may return null, which is skipped
		// without ending the loop.
		while (m_resultProcessor.isActive()) {

			nodeList = m_resultProcessor.next();

			if (nodeList != null) {
				cacheRenderer.process(nodeList);
				// Each list is released once the next has been rendered into the cache, as its
				// last document is completed only then.
				if (last != null)
					m_resultProcessor.release(last);
				last = nodeList;
			}
		}

		// Finishes the cache output once the processor is no longer active. The last list is
		// released only after that, once, so readers waiting on its publisher see every item.
		cacheRenderer.end();
		if (last != null)
			m_resultProcessor.release(last);
	}
}
