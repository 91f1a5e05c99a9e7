// Stand-in of the server API: the schema a query is compiled against (type only).
package com.drabenix.xquery.common;

public class SchemaDefinition {
}
