// Stand-in of the server API: base of compiled expressions.
package com.drabenix.xquery.compile;

import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.language.XQueryExpression;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Expression implements Sequence {
  /** Ids below this one are the built-in expression kinds. */
  private static final AtomicInteger NEXT_CLASS_ID = new AtomicInteger(100);

  private final XQueryExpression m_lexicalValue;
  private ImmutableSequenceType m_sequenceType;
  private MetaReferenceSet m_metaInfo;

  protected Expression(XQueryExpression lexicalValue) {
    m_lexicalValue = lexicalValue;
  }

  protected Expression(Expression other) {
    m_lexicalValue = other.m_lexicalValue;
    m_sequenceType = other.m_sequenceType;
    m_metaInfo = other.m_metaInfo;
  }

  public static int getUniqueClassId() {
    return NEXT_CLASS_ID.getAndIncrement();
  }

  public XQueryExpression getLexicalValue() {
    return m_lexicalValue;
  }

  public ImmutableSequenceType getSequenceType() {
    return m_sequenceType;
  }

  public void setSequenceType(ImmutableSequenceType type) {
    m_sequenceType = type;
  }

  public MetaReferenceSet getMetaInfo() {
    return m_metaInfo;
  }

  public void setMetaInfo(MetaReferenceSet metaInfo) {
    m_metaInfo = metaInfo;
  }
}
