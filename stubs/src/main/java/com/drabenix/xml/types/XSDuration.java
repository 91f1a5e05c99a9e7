// Stand-in of the server API: xs:duration, written in its canonical lexical form.
package com.drabenix.xml.types;

public class XSDuration extends TypedValue {
  public void attach(boolean negative, int years, int months, int days, int hours, int minutes, int seconds) {
    final StringBuilder text = new StringBuilder(negative ? "-P" : "P");
    part(text, years, 'Y');
    part(text, months, 'M');
    part(text, days, 'D');
    if (hours != 0 || minutes != 0 || seconds != 0 || text.length() < 3) {
      text.append('T');
      part(text, hours, 'H');
      part(text, minutes, 'M');
      if (seconds != 0 || text.charAt(text.length() - 1) == 'T') {
        text.append(seconds).append('S');
      }
    }
    set(text.toString());
  }

  private static void part(StringBuilder text, int value, char designator) {
    if (value != 0) {
      text.append(value).append(designator);
    }
  }
}
