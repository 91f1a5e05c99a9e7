// Stand-in of the server API: a type the plug-in only passes on.
package com.drabenix.xquery.io.pushdown;

public class FieldSet {
}
