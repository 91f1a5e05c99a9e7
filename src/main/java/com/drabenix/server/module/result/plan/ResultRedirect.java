/*
 * Redirect step that opens a scope in which the current output is sent to a ResultProcessor. Setup
 * allocates the processor variable, the preamble creates the processor from the dynamic index,
 * redirect points it at the output, and cleanup ends it. A ResultEndRedirect closes the scope. The
 * static limit method is what the generated code calls to decide whether the output is passed on.
 */
package com.drabenix.server.module.result.plan;

import com.drabenix.error.TLException;
import com.drabenix.server.module.result.ResultProcessor;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.codegen.VarReference;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.physical.Physical;
import com.drabenix.xquery.plan.physical.Provider;
import com.drabenix.xquery.plan.physical.Redirect;

public class
ResultRedirect
    extends Redirect
{
    private final Provider m_id;
    private final Provider m_limit;

    private VarReference m_resultProcessorVar;

    public static final ClassInfo CLASS = new ClassInfo(ResultRedirect.class);

    /**
     * Describes the static limit method for generated calls; its parameter and return classes must
     * match the signature of limit.
     */
    public static final MethodInfo LIMIT = new MethodInfo(CLASS,
                                                          "limit",
                                                          new Class[] {
                                                              XSBoolean.class,
                                                              OutputSequence.class
                                                          },
                                                          OutputSequence.class);

    public
    ResultRedirect(XQueryExpression xexpr,
                   Provider         id,
                   Provider         limit)
    {
        super(xexpr);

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
                         uris.get("http://www.rainingdata.com/xquery/physical-plan", "result-redirect"),
                         scope,
                         null,
                         true);
    }

    public void
    setup(CompilerCache cc)
    {
        super.setup(cc);

        m_resultProcessorVar = VarReference.create(ResultProcessor.CLASS, cc);
    }

    public ByteCodeOutputStream
    preamble(CompilerCache        cc,
             ByteCodeOutputStream out)
    {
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
        out.load(m_resultProcessorVar);
        out.invoke(ResultProcessor.END);
    }

    protected void
    redirect(CompilerCache      cc,
             ByteCodeOutputStream out)
    {
        // Route the current output, possibly suppressed by the limit flag,
        // into the result processor.
        out.load(XQueryClassInstance.OUTPUT_INDEX);

        // LIMIT consumes the boolean flag lying under the loaded output and leaves either that
        // output or a null output in its place.
        out.invoke(LIMIT);

        out.load(m_resultProcessorVar);

        // The dupX2 and pop move the processor below the two values beneath it. The stack then
        // becomes processor, value and output, plus the depth pushed by the cache: the four
        // operands TARGET takes here.
        out.dupX2();

        out.pop();

        cc.pushDepth(out);

        out.invoke(ResultProcessor.TARGET);

        m_id.reset(cc, out);
        m_limit.reset(cc, out);
    }

    public short
    getRedirectStackUsage()
    {
        // Four slots match the processor, value, output and depth on the stack at the TARGET call.
        return 4;
    }

    public static OutputSequence
    limit(XSBoolean       mustMaterialize,
          OutputSequence  target)
    {
        // A true flag returns target itself; a false one returns NullOutputSequence.getInstance()
        // instead.
        return mustMaterialize.getBooleanValue() ? target : NullOutputSequence.getInstance();
    }
}
