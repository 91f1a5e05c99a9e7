// Stand-in of the server API: the checked error every server call reports.
package com.drabenix.error;

public class TLException extends Exception {
  private final int m_code;
  private final int m_externalCode;

  public TLException(String message) {
    this(0, 0, message, null);
  }

  public TLException(int code, int externalCode, String message, Throwable cause) {
    super(message, cause);
    m_code = code;
    m_externalCode = externalCode;
  }

  public int getCode() {
    return m_code;
  }

  public int getExternalCode() {
    return m_externalCode;
  }
}
