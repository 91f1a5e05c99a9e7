// Stand-in of the server API: a native query of a collection's documents. Each document is reported under the URI
// its FilterSelector gives for tig:///{tiginternal}<database>/<collection>/<document id>.
package com.drabenix.server.query.tlx;

import com.drabenix.error.TLException;
import com.drabenix.server.collections.Collection;
import com.drabenix.server.names.CollectionId;
import com.drabenix.server.xquery.ServerRuntime;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.ExecutionContext;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.dynamic.output.OutputUnmarshaller;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.LoadOptions;
import com.drabenix.xquery.io.cursor.RandomAccessCursor;
import com.drabenix.xquery.tlx.filter.FilterSelector;

import java.util.Arrays;
import java.util.List;

public class TLXNativeQueriable implements Queriable {
  private final Collection m_collection;
  private final String m_uriPrefix;
  private final FilterSelector m_selector;

  public TLXNativeQueriable(Collection collection, CollectionId id, FilterSelector selector) {
    m_collection = collection;
    m_uriPrefix = "tig:///" + (id.getDatabaseId().isInternal() ? "{tiginternal}" : "") + id + "/";
    m_selector = selector;
  }

  public int getVersion() {
    return m_collection.getVersion();
  }

  /** Documents are read as they are when loaded, so there is nothing to bring up to date. */
  public Queriable refresh(QueryRuntime runtime, ExecutionContext context) throws TLException {
    return this;
  }

  /** Reads every document in the order stored, or, once targeted, the documents chosen. */
  public InputSequence loadCollection(QueryRuntime runtime, LoadOptions options) {
    return new Cursor(runtime);
  }

  private final class Cursor implements InputSequence, RandomAccessCursor {
    private final QueryRuntime m_runtime;
    private List<String> m_ids = m_collection.getDocumentIds();
    private int m_next;

    Cursor(QueryRuntime runtime) {
      m_runtime = runtime;
    }

    public void target(String[] ids, int offset, int length) {
      m_ids = Arrays.asList(ids).subList(offset, offset + length);
      m_next = 0;
    }

    public boolean next() {
      return ++m_next <= m_ids.size();
    }

    public void storeAll(OutputSequence out, int depth) throws TLException {
      final String id = m_ids.get(m_next - 1);
      out.storeDocument(m_selector.filterDocumentURI(new CharString(m_uriPrefix + id)));
      new OutputUnmarshaller(m_collection.getDocument(id)) {
        protected QName getQName(QueryRuntime runtime, int nameId) {
          return runtime.getNameTable().add(ServerRuntime.getInstance().getNameTable().get(nameId));
        }
      }.unmarshal(m_runtime, out, depth);
    }

    public void end() {
    }
  }
}
