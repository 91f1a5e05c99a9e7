/*
 * Plan step that wraps a provider that is not a singleton and hands what it produces to a
 * ResultProcessor in generated code. Setup allocates two local variables, a processor and a
 * primitive boolean limit, and the preamble fills them. ResultParams later overwrites the limit
 * and sets the processor's target through the package accessors. render stores the provider's
 * output, and cleanup ends the processor.
 */
package com.drabenix.server.module.result.plan;

import com.drabenix.error.TLException;
import com.drabenix.server.module.result.ResultProcessor;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.VarReference;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.physical.Physical;
import com.drabenix.xquery.plan.physical.Provider;
import com.drabenix.xquery.plan.physical.helper.AbstractProviderDecorator;

public class
ResultDecorator
    extends AbstractProviderDecorator
{
    private VarReference m_resultProcessorVar;
    private VarReference m_limitVar;

    public
    ResultDecorator(XQueryExpression xexpr,
                    Provider         arg)
    {
        super(xexpr, arg);

        assert (!arg.isSingleton());
    }

    public void
    render(QNameTable     uris,
           OutputSequence out,
           int            scope)
        throws TLException
    {
        out.storeElement(0,
                         Physical.NAMESPACE_PREFIX,
                         uris.get("http://www.rainingdata.com/xquery/physical-plan", "result-decorator"),
                         scope,
                         null,
                         true);
    }

    public void
    setup(CompilerCache cc)
    {
        super.setup(cc);

        m_resultProcessorVar = VarReference.create(ResultProcessor.CLASS, cc);
        m_limitVar = VarReference.create(ClassInfo.PRIMITIVE_BOOLEAN, cc);
    }

    public ByteCodeOutputStream
    preamble(CompilerCache      cc,
             ByteCodeOutputStream out)
    {
        // The limit starts as true and keeps that value until ResultParams stores the evaluated
        // limit argument into it.
        out.push(true);
        out.store(m_limitVar);

        out.load(XQueryClassInstance.DYNAMIC_INDEX);
        out.invoke(ResultProcessor.CREATE);
        out.store(m_resultProcessorVar);

        return out;
    }

    public void
    cleanUp(CompilerCache      cc,
            ByteCodeOutputStream out)
    {
        super.cleanUp(cc, out);

        // The processor is ended only after the wrapped provider's own cleanup.
        out.load(m_resultProcessorVar);
        out.invoke(ResultProcessor.END);
    }

    public short
    getStackUsage()
    {
        return 1;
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
        cc.addInitializer(this);

        // Feed the provided result into the result processor; the limit flag
        // selects between the two storing paths.

        out.dup();

        // The value is duplicated so this test can consume the copy; when it is zero, the code
        // jumps to the end with the original still on the stack.
        int dead1 = out.ifEqualToZero();

        out.load(m_limitVar);

        // A non-zero limit jumps to the second store path; a zero limit falls through, drops the
        // value, calls STORE_ALL with the processor and 0, and then hands control to the wrapped
        // provider.
        int dead2 = out.ifNotEqualToZero();

        out.pop();

        out.load(m_resultProcessorVar);

        out.push(0);
        out.invoke(InputSequence.STORE_ALL);

        out.takeControl(getProvider());

        out.land(dead2);

        out.swap();
        out.dupX1();
        out.load(m_resultProcessorVar);

        out.push(0);
        out.invoke(InputSequence.STORE_ALL);

        out.land(dead1);

        return out;
    }

    final VarReference
    getProcessor()
    {
        // Read by ResultParams.render, which stores the limit into the getLimit() variable and
        // loads this processor.
        return m_resultProcessorVar;
    }

    final VarReference
    getLimit()
    {
        return m_limitVar;
    }
}
