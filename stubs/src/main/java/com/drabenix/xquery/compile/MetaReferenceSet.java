// Stand-in of the server API: the metadata an expression refers to (type only).
package com.drabenix.xquery.compile;

public class MetaReferenceSet {
}
