// Stand-in of the server API: a fixed XQuery sequence type.
package com.drabenix.xquery.compile.types;

public class ImmutableSequenceType {
  public static final ImmutableSequenceType ONE_STRING = new ImmutableSequenceType("xs:string");
  public static final ImmutableSequenceType OPTIONAL_BOOLEAN = new ImmutableSequenceType("xs:boolean?");

  private final String m_text;

  private ImmutableSequenceType(String text) {
    m_text = text;
  }

  @Override
  public String toString() {
    return m_text;
  }
}
