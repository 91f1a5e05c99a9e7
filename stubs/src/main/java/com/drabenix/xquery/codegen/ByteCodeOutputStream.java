// Stand-in of the server API: records the instructions it is given.
package com.drabenix.xquery.codegen;

import com.drabenix.xquery.plan.physical.Provider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ByteCodeOutputStream {
  private final List<String> m_code = new ArrayList<String>();
  private int m_labels;

  /** The instructions so far, in order, e.g. "invoke create", "store var1", "L1:". */
  public List<String> getInstructions() {
    return Collections.unmodifiableList(m_code);
  }

  public void invoke(MethodInfo method) {
    m_code.add("invoke " + method);
  }

  public void store(VarReference var) {
    m_code.add("store " + var);
  }

  public void load(VarReference var) {
    m_code.add("load " + var);
  }

  /** Loads a slot of the generated class (XQueryClassInstance.DYNAMIC_INDEX, OUTPUT_INDEX). */
  public void load(int slot) {
    m_code.add("load " + slot);
  }

  public void push(int value) {
    m_code.add("push " + value);
  }

  public void push(boolean value) {
    m_code.add("push " + value);
  }

  public void pop() {
    m_code.add("pop");
  }

  public void swap() {
    m_code.add("swap");
  }

  public void dup() {
    m_code.add("dup");
  }

  public void dupX1() {
    m_code.add("dup_x1");
  }

  public void dupX2() {
    m_code.add("dup_x2");
  }

  /** Jumps if the top of the stack is zero; the label returned is consumed by land. */
  public int ifEqualToZero() {
    final int label = ++m_labels;
    m_code.add("ifeq L" + label);
    return label;
  }

  public int ifNotEqualToZero() {
    final int label = ++m_labels;
    m_code.add("ifne L" + label);
    return label;
  }

  public void land(int label) {
    m_code.add("L" + label + ":");
  }

  /** Hands control back to the provider, which yields its next item. */
  public void takeControl(Provider provider) {
    m_code.add("take control");
  }
}
