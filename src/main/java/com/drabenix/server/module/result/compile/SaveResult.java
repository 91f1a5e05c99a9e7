/*
 * Compile-time hook for the result-saving call. A single shared instance with no fields reports
 * the second argument's metadata as the call's base. On simplification it replaces the call with a
 * SaveResultExpression over the same argument list, and that expression carries all later
 * planning.
 */
package com.drabenix.server.module.result.compile;

import com.drabenix.error.TLException;
import com.drabenix.xquery.compile.ArgumentList;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.functions.Decorator;
import com.drabenix.xquery.functions.Simplifier;

/**
 * Class <code>SaveResult</code> is the compile-time handler for
 * the result-saving extension function.
 */
public class
SaveResult
    implements Decorator, Simplifier
{
    private static final SaveResult INSTANCE = new SaveResult();

    private
    SaveResult()
    {
    }

    public MetaReferenceSet
    getBase(ArgumentList arguments)
        throws TLException
    {
        return arguments.argumentAt(1).getMetaInfo();
    }

    public Sequence
    simplify(ArgumentList arguments)
        throws TLException
    {
        // The owner's lexical value becomes the source expression of the new node.
        return new SaveResultExpression(arguments.getOwner().getLexicalValue(),
                                        arguments);
    }

    public static SaveResult
    getInstance()
    {
        return INSTANCE;
    }
}
