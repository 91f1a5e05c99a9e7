// Stand-in of the server API: the Castor descriptor of NativeStorageData, which has no fields.
package com.drabenix.server.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class NativeStorageDataDescriptor extends XMLClassDescriptorImpl {
  public NativeStorageDataDescriptor() {
    setJavaClass(NativeStorageData.class);
  }
}
