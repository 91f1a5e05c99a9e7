package com.drabenix.server.module.result;

import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xquery.XQueryFeatures;

/**
 * Special extension interface implemented by sequences bound to a result paging model.
 * 
 */
public interface BoundSequence {
    /**
     * Feature name used as the discovery key; ListResultSequence returns itself only when asked
     * for this exact instance, compared by reference.
     */
    public static final QName BOUND_SEQUENCE = XQueryFeatures.register(
            "http://www.rainingdata.com/namespaces/xdms/modules/result", "bound-sequence");

    /**
     * Binds the boundaries of this sequence.
     * 
     * @param lower Lower bound (1 based, empty if unbounded).
     * @param upper Upper bound (1 based, empty if unbounded).
     */
    void bound(XSInteger lower, XSInteger upper);
}
