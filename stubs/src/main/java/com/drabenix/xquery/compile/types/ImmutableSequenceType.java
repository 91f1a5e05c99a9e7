// Stand-in of the server API: a fixed XQuery sequence type.
package com.drabenix.xquery.compile.types;

public class ImmutableSequenceType {
  public static final ImmutableSequenceType ONE_STRING = new ImmutableSequenceType();
  public static final ImmutableSequenceType OPTIONAL_BOOLEAN = new ImmutableSequenceType();
}
