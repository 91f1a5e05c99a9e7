// Stand-in of the server API: an XQuery item type (type only).
package com.drabenix.xquery.compile.types;

public class ItemType {
}
