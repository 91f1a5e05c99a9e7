// Stand-in of the server API: a type the plug-in only passes on.
package com.drabenix.xml.parser.markup;

public class AttributeMarkup {
}
