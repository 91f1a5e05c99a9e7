// Stand-in of the server API: a list of trigger definitions.
package com.drabenix.server.dataobjects;

public class Triggers extends java.util.ArrayList<Trigger> {
  public void addTrigger(Trigger trigger) {
    add(trigger);
  }
}
