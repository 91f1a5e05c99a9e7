// Stand-in of the server API: options of a collection load.
package com.drabenix.xquery.io;

public class LoadOptions {
  public static final LoadOptions DEFAULT = new LoadOptions();
}
