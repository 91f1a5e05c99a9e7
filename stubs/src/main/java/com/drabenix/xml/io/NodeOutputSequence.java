// Stand-in of the server API: the output a data source file writes its nodes to.
package com.drabenix.xml.io;

public interface NodeOutputSequence extends OutputSequence {
}
