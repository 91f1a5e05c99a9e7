// Stand-in of the server API: the server log, one line per message on standard error.
package com.drabenix.server.common;

public class TraceLogMessage {
  public static void fatal(Throwable error) {
    log("FATAL", String.valueOf(error.getMessage()), error);
  }

  public static void error(Throwable error) {
    log("ERROR", String.valueOf(error.getMessage()), error);
  }

  public static void error(String message) {
    log("ERROR", message, null);
  }

  public static void error(String message, Throwable error) {
    log("ERROR", message, error);
  }

  public static void info(String message) {
    log("INFO", message, null);
  }

  public static void debug(Throwable error) {
    log("DEBUG", String.valueOf(error.getMessage()), error);
  }

  private static void log(String level, String message, Throwable error) {
    System.err.println("[" + level + "] " + message + (error == null ? "" : " (" + error + ")"));
  }
}
