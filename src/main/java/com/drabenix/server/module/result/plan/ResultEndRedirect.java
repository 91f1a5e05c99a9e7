/*
 * Closing step paired with a ResultRedirect. It takes its lexical form from that redirect, renders
 * as an end-result-redirect element in the physical plan, and emits no code of its own at the end.
 */
package com.drabenix.server.module.result.plan;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.plan.physical.EndRedirect;
import com.drabenix.xquery.plan.physical.Physical;

public class
ResultEndRedirect
    extends EndRedirect
{
    public
    ResultEndRedirect(ResultRedirect redirect)
    {
        super(redirect.getLexicalForm(), redirect);
    }

    public void
    render(QNameTable     uris,
           OutputSequence out,
           int            scope)
        throws TLException
    {
        out.storeElement(0,
                         Physical.NAMESPACE_PREFIX,
                         uris.get("http://www.rainingdata.com/xquery/physical-plan", "end-result-redirect"),
                         scope,
                         null,
                         true);
    }

    protected void
    end(CompilerCache cc,
        ByteCodeOutputStream out)
    {
    }

    /**
     * Because end() emits nothing, no extra stack slots are reported.
     */
    protected short
    getRedirectStackUsage()
    {
        return 0;
    }
}
