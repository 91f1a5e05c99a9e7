// Stand-in of the server API: permission constants.
package com.drabenix.server.security;

public class TLSPermissionConstant {
  public static final int DOCUMENT_CREATE_PERMISSION = 4;
}
