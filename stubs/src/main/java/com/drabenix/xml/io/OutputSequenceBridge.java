// Stand-in of the server API: adapts a node output to an output sequence.
package com.drabenix.xml.io;

public class OutputSequenceBridge extends DelegatingOutputSequence {
  public OutputSequenceBridge(NodeOutputSequence target) {
    super(target);
  }
}
