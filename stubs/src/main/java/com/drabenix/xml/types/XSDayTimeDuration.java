// Stand-in of the server API: xs:dayTimeDuration, parsed from its lexical form (PT1H, P1DT2M, PT0.5S).
package com.drabenix.xml.types;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XSDayTimeDuration extends TypedValue {
  private static final Pattern LEXICAL =
      Pattern.compile("(-)?P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");
  private static final long[] UNIT_MS = { 86400000L, 3600000L, 60000L, 1000L };

  public XSDayTimeDuration(String lexical) {
    set(lexical);
  }

  /** True if the value is a dayTimeDuration: at least one part, and a T only before a time part. */
  public boolean validate() {
    final Matcher m = LEXICAL.matcher(toString());
    return m.matches() && !toString().endsWith("P") && !toString().endsWith("T");
  }

  public long getTotalMilliseconds() throws OverflowException {
    final Matcher m = LEXICAL.matcher(toString());
    if (!validate() || !m.matches()) {
      throw new OverflowException("Invalid xs:dayTimeDuration: " + this);
    }
    BigDecimal total = BigDecimal.ZERO;
    for (int i = 0; i < UNIT_MS.length; i++) {
      if (m.group(i + 2) != null) {
        total = total.add(new BigDecimal(m.group(i + 2)).multiply(BigDecimal.valueOf(UNIT_MS[i])));
      }
    }
    try {
      final long ms = total.setScale(0, java.math.RoundingMode.DOWN).longValueExact();
      return m.group(1) != null ? -ms : ms;
    } catch (ArithmeticException e) {
      throw new OverflowException(this + " is past the range of milliseconds.");
    }
  }

  public String asString() {
    return toString();
  }
}
