// Stand-in of the server API: constants of the physical plan.
package com.drabenix.xquery.plan.physical;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

public class Physical {
  /** Prefix of the physical-plan namespace when a plan is rendered as XML. */
  public static final CharArrayReference NAMESPACE_PREFIX = new CharString("physical");
}
