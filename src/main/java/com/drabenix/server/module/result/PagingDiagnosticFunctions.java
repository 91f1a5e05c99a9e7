/*
 * Provides a diagnostic XQuery module that registers one function, list. For each paging model
 * reported by the result collection data source, list writes a status element with two children:
 * an in-memory element carrying count and memory attributes, and an on-disk element carrying a
 * count attribute. One shared instance is created when the class loads and is returned by
 * getInstance. The constructor reads the module description from a resource located next to this
 * class.
 */
package com.drabenix.server.module.result;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.module.BuiltInModule;
import com.drabenix.xquery.module.InternalModule;

import java.util.Iterator;

/**
 * Diagnostic functions.
 * 
 */
public class PagingDiagnosticFunctions extends InternalModule {

    /**
     * Module instance.
     */
    private final static PagingDiagnosticFunctions INSTANCE = new PagingDiagnosticFunctions();

    PagingDiagnosticFunctions() {
        super("xdms:modules:diagnostic:result",
                PagingDiagnosticFunctions.class.getResourceAsStream("xdms_modules_diagnostic_result.xml"));

        register("list", BuiltInModule.QUERY_RUNTIME_FACTORY);
    }

    /**
     * Returns the module instance.
     * 
     * @return The module instance.
     */
    public static PagingDiagnosticFunctions getInstance() {
        return INSTANCE;
    }

    /**
     * Dumps all memory allocated paging models to the output sequence.
     * 
     * @param environment The environment object.
     * @param outputSequence The output sequence.
     * @return The output sequence.
     * @throws TLException If writing to the output sequence fails.
     */
    public static OutputSequence list( Object environment,  OutputSequence outputSequence) throws TLException {
        // The environment must be a QueryRuntime; any other object makes this cast throw
        // ClassCastException.
        final QNameTable qnames = ((QueryRuntime) environment).getNameTable();

        // All element and attribute names are taken from the runtime's name table with a null
        // namespace.
        final QName statusName = qnames.get(null, "status");
        final QName memoryName = qnames.get(null, "in-memory");
        final QName diskName = qnames.get(null, "on-disk");
        final QName countName = qnames.get(null, "count");
        final QName sizeName = qnames.get(null, "memory");

        // One XSInteger is reused for every attribute and is reattached just before each store, so
        // each attribute carries the figure read from the model at that moment.
        final XSInteger temp = new XSInteger();
        final Iterator<PagingModel> pagingModels = ResultCollectionDataSource.getPagingModels();
        while (pagingModels.hasNext()) {
            final PagingModel pagingModel = pagingModels.next();

            outputSequence.storeElement(1, null, statusName, 0, null, false);

            outputSequence.storeElement(2, null, memoryName, 1, null, true);
            temp.attachInteger(pagingModel.getInMemoryCount());
            outputSequence.storeAttribute(3, null, countName, temp, 2, null,
                    null, true);
            // The memory estimate is a long, so it is attached with attachLong rather than
            // attachInteger.
            temp.attachLong(pagingModel.getEstimatedSizeInMemory());
            outputSequence.storeAttribute(4, null, sizeName, temp, 2, null,
                    null, true);

            outputSequence.storeElement(5, null, diskName, 1, null, true);
            temp.attachInteger(pagingModel.getOnDiskCount());
            outputSequence.storeAttribute(6, null, countName, temp, 2, null,
                    null, true);
        }

        // When there are no paging models the loop writes nothing, and the sequence is returned
        // untouched.
        return outputSequence;
    }
}
