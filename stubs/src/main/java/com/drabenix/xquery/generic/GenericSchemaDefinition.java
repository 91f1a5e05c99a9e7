// Stand-in of the server API: the schema of a generic collection.
package com.drabenix.xquery.generic;

public class GenericSchemaDefinition {
}
