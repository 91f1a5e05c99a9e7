// Stand-in of the server API: the attributes a parser hands over with an element.
package com.drabenix.xml.parser.common;

import com.drabenix.error.TLException;
import com.drabenix.xml.io.OutputSequence;

public abstract class Attributes {
  /** Stores each attribute of the element with the given id on the output. */
  public abstract void store(OutputSequence out, int elementId) throws TLException;
}
