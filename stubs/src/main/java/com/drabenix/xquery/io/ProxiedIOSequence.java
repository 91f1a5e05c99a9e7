// Stand-in of the server API: an input sequence whose items a provider writes.
package com.drabenix.xquery.io;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.generic.GenericSchemaDefinition;

public class ProxiedIOSequence implements InputSequence {
  protected final OutputSequenceProvider m_outputSequenceProvider;
  private final QueryRuntime m_runtime;

  public ProxiedIOSequence(QueryRuntime runtime, OutputSequenceProvider provider,
      GenericSchemaDefinition definition) {
    m_runtime = runtime;
    m_outputSequenceProvider = provider;
  }

  /** The extension the sequence offers for the feature named type, or null. */
  public Object discover(QName type, QName hint) {
    return null;
  }

  public boolean next() throws TLException {
    return m_outputSequenceProvider.next(m_runtime);
  }

  public void storeAll(OutputSequence out, int depth) throws TLException {
    m_outputSequenceProvider.provide(m_runtime, out);
  }

  public void end() throws TLException {
    m_outputSequenceProvider.release();
  }
}
