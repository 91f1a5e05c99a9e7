/*
 * Expression node for the result-saving call, built over its argument list: argument 0 is the
 * target id, argument 1 is the body whose type and metadata the node reports, and an optional
 * argument 2 is a limit flag that defaults to a constant true. compose places the body's
 * composition between a ResultRedirect and a ResultEndRedirect inside a raised scope. translate,
 * select and restrict instead put a ResultParams step before the body's plan and a ResultDecorator
 * after it. Base and inlining work goes straight to the argument list, and inline and simplify
 * return this same node.
 */
package com.drabenix.server.module.result.compile;

import com.drabenix.error.TLException;
import com.drabenix.server.module.result.plan.ResultDecorator;
import com.drabenix.server.module.result.plan.ResultEndRedirect;
import com.drabenix.server.module.result.plan.ResultParams;
import com.drabenix.server.module.result.plan.ResultRedirect;
import com.drabenix.util.Stack;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xquery.common.SchemaDefinition;
import com.drabenix.xquery.compile.ArgumentList;
import com.drabenix.xquery.compile.Expression;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.PlanStep;
import com.drabenix.xquery.plan.physical.Constant;
import com.drabenix.xquery.plan.physical.Provider;
import com.drabenix.xquery.plan.physical.functions.Argument;

class
SaveResultExpression
    extends Expression
{
    public static final int CLASS_ID = getUniqueClassId();

    private final ArgumentList m_arguments;
    /**
     * Cached reference to argument 1; it has to be reloaded wherever the argument list may have
     * swapped its nodes, as simplify and the copy constructor do.
     */
    private Sequence m_primary;

    SaveResultExpression(XQueryExpression xexpr, ArgumentList arguments)
    {
        super(xexpr);

        m_arguments = arguments;
        // The cached second argument, the body, supplies the sequence type and metadata of the
        // whole call.
        m_primary = m_arguments.argumentAt(1);
        setSequenceType(m_primary.getSequenceType());
        setMetaInfo(m_primary.getMetaInfo());
    }

    protected
    SaveResultExpression(SaveResultExpression other)
        throws TLException
    {
        super(other);

        // The copy reads the body from its own argument list instead of taking other.m_primary, so
        // the cached body and m_arguments stay in step.
        m_arguments = other.m_arguments.copy(other.m_arguments.getOwner(), true);
        m_primary = m_arguments.argumentAt(1);
    }

    public int
    getClassId()
    {
        return CLASS_ID;
    }

    public void
    setBase(MetaReferenceSet metaRefs,
            boolean            consume,
            SchemaDefinition   schemaDef,
            Stack              functionCallStack)
        throws TLException
    {
        m_arguments.setBase(metaRefs,
                            consume,
                            schemaDef,
                            functionCallStack);
    }

    public Sequence
    inline(MetaReferenceSet environment)
        throws TLException
    {
        m_arguments.inline(environment);
        return this;
    }

    public boolean
    is(int classId)
    {
        // Class ids 8 and 13 always answer true; every other id is delegated to the body.
        switch (classId)
        {
            case 8:
            case 13:
                return true;
            default:
                return m_primary.is(classId);
        }
    }

    public Sequence
    simplify()
        throws TLException
    {
        // Simplifying may replace argument nodes, so the cached body and the sequence type are
        // refreshed afterwards.
        m_arguments.simplify();

        m_primary = m_arguments.argumentAt(1);
        // Metadata is not reset here, so the value set by the constructor stays.
        setSequenceType(m_primary.getSequenceType());

        return this;
    }

    public Provider
    compose(ExecutionPlan plan,
            Provider      ephemeral)
        throws TLException
    {
        // The id is translated first and wrapped in an Argument step typed ONE_STRING before the
        // redirect uses it.
        Provider argument = m_arguments.argumentAt(0).translate(plan, ephemeral);

        Argument id = new Argument(m_arguments.getOwner().getLexicalValue(),
                                   argument.getLexicalForm(),
                                   argument,
                                   ImmutableSequenceType.ONE_STRING,
                                   1);
        plan.add(id);

        Provider limit;

        // With two arguments getCount() is 2 and the limit becomes a constant true step; with
        // three, argument 2 is translated instead. Either way the limit is then wrapped as an
        // optional boolean Argument.
        if (m_arguments.getCount() > 2)
        {
            limit = m_arguments.argumentAt(2).translate(plan, ephemeral);
        }
        else
        {
            limit = new Constant(new XQueryExpression(XSBoolean.TRUE), XSBoolean.TRUE);
            plan.add((PlanStep)limit);
        }

        limit = new Argument(m_arguments.getOwner().getLexicalValue(),
                             limit.getLexicalForm(),
                             limit,
                             ImmutableSequenceType.OPTIONAL_BOOLEAN,
                             1);
        plan.add((PlanStep)limit);

        // The redirect must enter the plan before the body is composed, and the end redirect right
        // after it, with the scope raised around the body; the body's provider, not the redirect,
        // is returned.
        ResultRedirect redirect = new ResultRedirect(getLexicalValue(), id, limit);
        plan.add(redirect);
        plan.addComposition();
        plan.increaseScope();
        Provider result = m_arguments.argumentAt(1).compose(plan, ephemeral);
        plan.add(new ResultEndRedirect(redirect));
        plan.decreaseScope();

        return result;
    }

    public Provider
    translate(ExecutionPlan plan,
              Provider      ephemeral)
        throws TLException
    {
        Provider argument = m_arguments.argumentAt(0).translate(plan, ephemeral);

        Provider limit;

        if (m_arguments.getCount() > 2)
        {
            limit = m_arguments.argumentAt(2).translate(plan, ephemeral);
        }
        else
        {
            limit = new Constant(new XQueryExpression(XSBoolean.TRUE), XSBoolean.TRUE);
            plan.add((PlanStep)limit);
        }

        // ResultParams is added before the body, so its code comes first and sets the decorator's
        // limit and target; it only learns its decorator through associate once the decorator
        // exists.
        ResultParams params = new ResultParams(argument, limit);
        plan.add(params);

        Provider body = m_arguments.argumentAt(1).translate(plan, ephemeral);
        ResultDecorator result = new ResultDecorator(getLexicalValue(), body);
        plan.add(result);

        // Without this link ResultParams.render would dereference a null decorator.
        params.associate(result);

        return result;
    }

    public Provider
    select(ExecutionPlan plan,
           Provider      ephemeral)
        throws TLException
    {
        Provider argument = m_arguments.argumentAt(0).translate(plan, ephemeral);

        Provider limit;

        if (m_arguments.getCount() > 2)
        {
            limit = m_arguments.argumentAt(2).translate(plan, ephemeral);
        }
        else
        {
            limit = new Constant(new XQueryExpression(XSBoolean.TRUE), XSBoolean.TRUE);
            plan.add((PlanStep)limit);
        }

        ResultParams params = new ResultParams(argument, limit);
        plan.add(params);

        // Same layout as translate, except that the body is asked to select.
        Provider body = m_arguments.argumentAt(1).select(plan, ephemeral);
        ResultDecorator result = new ResultDecorator(getLexicalValue(), body);
        plan.add(result);

        params.associate(result);

        return result;
    }

    public Provider
    restrict(ExecutionPlan plan,
             Provider      ephemeral,
             Provider      restriction,
             boolean       preserve,
             boolean       cacheContext)
        throws TLException
    {
        Provider argument = m_arguments.argumentAt(0).translate(plan, ephemeral);

        Provider limit;

        if (m_arguments.getCount() > 2)
        {
            limit = m_arguments.argumentAt(2).translate(plan, ephemeral);
        }
        else
        {
            limit = new Constant(new XQueryExpression(XSBoolean.TRUE), XSBoolean.TRUE);
            plan.add((PlanStep)limit);
        }

        ResultParams params = new ResultParams(argument, limit);
        plan.add(params);

        // Same layout as translate, with the restriction and its flags passed only to the body;
        // the id and limit are still plainly translated.
        Provider body = m_arguments.argumentAt(1).restrict(plan, ephemeral, restriction, preserve, cacheContext);
        ResultDecorator result = new ResultDecorator(getLexicalValue(), body);
        plan.add(result);

        params.associate(result);

        return result;
    }

    public Sequence
    copy()
        throws TLException
    {
        // Copying goes through the copy constructor, which copies the argument list with the same
        // owner.
        return new SaveResultExpression(this);
    }
}
