// Stand-in of the server API: xs:string.
package com.drabenix.xml.types;

public class XSString extends TypedValue {
  /** An empty value for null. */
  public XSString(String value) {
    if (value != null) {
      set(value);
    }
  }
}
