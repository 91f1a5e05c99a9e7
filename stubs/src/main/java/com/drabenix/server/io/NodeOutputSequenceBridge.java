// Stand-in of the server API: adapts an output sequence to a node output.
package com.drabenix.server.io;

import com.drabenix.xml.io.DelegatingOutputSequence;
import com.drabenix.xml.io.NodeOutputSequence;
import com.drabenix.xml.io.OutputSequence;

public class NodeOutputSequenceBridge extends DelegatingOutputSequence implements NodeOutputSequence {
  public NodeOutputSequenceBridge(OutputSequence target) {
    super(target);
  }
}
