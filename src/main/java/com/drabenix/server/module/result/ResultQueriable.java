/*
 * Serves a query result through one of two sources, picked by the paging model: the native source
 * when every page is paged, otherwise a generic queriable whose collection is a ListResultSequence
 * over the same paging model. The chosen source is the delegation target, and refresh re-evaluates
 * that choice after refreshing both sources. A local version counter covers target switches and
 * native version changes. Both getVersion and refresh hold m_versionSynchro, so a switch and a
 * version read never interleave.
 */
package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.server.query.tlx.TLXNativeQueriable;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.EmptyQueriable;
import com.drabenix.xquery.ExecutionContext;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.common.DelegatingQueriable;
import com.drabenix.xquery.generic.GenericQueriable;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.LoadOptions;

class ResultQueriable extends DelegatingQueriable {

	private final PagingModel m_pagingModel;
	private GenericQueriable m_generic;
	private TLXNativeQueriable m_nativeSource;

	/**
	 * Lock shared by getVersion and refresh for the version counters and the target switch.
	 */
	private final Object m_versionSynchro;
	private int m_lastNativeVersion;
	private int m_currentLocalVersion;

	ResultQueriable(final CharArrayReference name, final PagingModel pagingModel, final TLXNativeQueriable queriable) {

		super(EmptyQueriable.getInstance());
		m_pagingModel = pagingModel;
		m_nativeSource = queriable;

		m_versionSynchro = new Object();

		m_generic = new GenericQueriable(name, null) {

			@Override
			public InputSequence loadCollection(final QueryRuntime runtime,
					final LoadOptions loadOptions) {

				return new ListResultSequence(runtime, getGenericSchemaDefinition(), pagingModel);
			}
		};

		if (m_pagingModel.isAllPaged())
			target(m_nativeSource);
		else
			target(m_generic);
	}

	public int getVersion() {

		synchronized (m_versionSynchro) {

			// Checked only while the native source is the target. For example, if the native
			// version moves from 2 to 3, the local version rises once, and repeated calls return
			// the same value until the native version changes again.
			if (isNative() && m_lastNativeVersion != m_nativeSource.getVersion()) {
				m_lastNativeVersion = m_nativeSource.getVersion();
				m_currentLocalVersion += 1;
			}

			return m_currentLocalVersion;
		}
	}

	@Override
	public Queriable refresh(final QueryRuntime runtime, final ExecutionContext context) throws TLException {

		synchronized (m_versionSynchro) {

			// Both sources are refreshed before the decision, so whichever one becomes the target
			// is current.
			m_nativeSource.refresh(runtime, context);
			m_generic.refresh(runtime, context);

			final boolean native_ = isNative();

			// The XOR is true when the target disagrees with the paging state: a native target
			// that is no longer all paged moves to the generic source, and a generic target that
			// is now all paged moves to the native one.
			if (native_ ^ m_pagingModel.isAllPaged()) {

				if (native_)
					target(m_generic);
				else
					target(m_nativeSource);

				// The switch counts as a new version, because getVersion only tracks native
				// changes while native is the target.
				m_currentLocalVersion += 1;
			}
		}

		return this;
	}

	private boolean isNative() {

		return getQueriable() == m_nativeSource;
	}
}
