// Stand-in of the server API: the languages a trigger body is written in.
package com.drabenix.server.dataobjects.types;

public class TriggerType {
  public static final TriggerType XQUERY = new TriggerType();

  @Override
  public String toString() {
    return "xquery";
  }
}
