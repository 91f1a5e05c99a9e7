// Stand-in of the server API: the server's settings, read from the Java system properties.
package com.drabenix.util;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class Home {
  public static Context getInitialContext() throws NamingException {
    return new InitialContext(true) {
      @Override
      public Object lookup(String key) throws NamingException {
        final String value = System.getProperty(key);
        if (value == null) {
          throw new NameNotFoundException(key);
        }
        return value;
      }
    };
  }
}
