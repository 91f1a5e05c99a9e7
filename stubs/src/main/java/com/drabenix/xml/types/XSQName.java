// Stand-in of the server API: xs:QName; only ever emptied by the plug-in.
package com.drabenix.xml.types;

public class XSQName extends TypedValue {
}
