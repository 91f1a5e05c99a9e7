/*
 * Maps name ids from a shared QNameTable into the name table of the runtime reading the output. It
 * caches each mapped QName by id, so each id is looked up and added only once per unmarshaller.
 */
package com.drabenix.server.module.result;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.IntObjectMap;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.dynamic.output.OutputUnmarshaller;

public class PagingUnmarshaller
    extends OutputUnmarshaller
{
    private final QNameTable m_names;

    private final IntObjectMap m_map;

    public PagingUnmarshaller(CharArrayReference[] uris, QNameTable names)
    {
        super(uris);

        m_names = names;
        m_map = new IntObjectMap();
    }

    protected QName getQName(QueryRuntime runtime, int id)
    {
        QName result;

        result = (QName) m_map.get(id);

        // On a miss, the id's name is taken from the shared table and added to the runtime's
        // table, and the result is cached. Later calls with the same id return the cached name
        // whatever runtime they pass.
        if (result == null)
        {
            QName shared = m_names.get(id);
            result = runtime.getNameTable()
                          .add(shared);

            m_map.put(id, result);
        }

        return result;
    }
}
