/*
 * Step emitted before the body that applies the limit and target of the save call to the
 * ResultDecorator linked through associate, using that decorator's processor and limit variables.
 * Afterwards it resets the id and limit providers.
 */
package com.drabenix.server.module.result.plan;

import com.drabenix.error.TLException;
import com.drabenix.server.module.result.ResultProcessor;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.XMLIO;
import com.drabenix.xquery.codegen.XMLTypes;
import com.drabenix.xquery.plan.physical.AbstractPhysicalStep;
import com.drabenix.xquery.plan.physical.Physical;
import com.drabenix.xquery.plan.physical.Provider;

public class
ResultParams
    extends AbstractPhysicalStep
{
    private final Provider m_id;
    private final Provider m_limit;

    private ResultDecorator m_resultDecorator;

    public
    ResultParams(Provider id,
                 Provider limit)
    {
        m_id = id;
        m_limit = limit;
    }

    public void
    render(QNameTable     uris,
           OutputSequence out,
           int            scope)
        throws TLException
    {
        out.storeElement(0,
                         Physical.NAMESPACE_PREFIX,
                         uris.get("http://www.rainingdata.com/xquery/physical-plan", "result-params"),
                         scope,
                         null,
                         true);
    }

    public short
    getStackUsage()
    {
        return 3;
    }

    public short
    getStackNetUsage()
    {
        return 0;
    }

    public ByteCodeOutputStream
    render(CompilerCache      cc,
           ByteCodeOutputStream out)
    {
        // Expects the limit value on top of the stack with one more value beneath it; the limit is
        // turned into a primitive boolean and stored in the decorator's flag.
        out.invoke(XMLTypes.GET_BOOLEAN_VALUE);

        out.store(m_resultDecorator.getLimit());

        out.load(m_resultDecorator.getProcessor());
        // After the swap, the processor sits under the remaining value as the receiver of TARGET,
        // followed by a null output instance and 0; TARGET's result is then popped.
        out.swap();

        out.invoke(XMLIO.GET_NULL_INSTANCE);

        out.push(0);

        out.invoke(ResultProcessor.TARGET);

        out.pop();

        m_id.reset(cc, out);
        m_limit.reset(cc, out);

        return out;
    }

    public final void
    associate(ResultDecorator decorator)
    {
        m_resultDecorator = decorator;
    }
}
