package com.drabenix.server.module.result;

import static org.junit.Assert.assertTrue;

import com.drabenix.example.ResultCacheExample;
import com.drabenix.server.plugin.ResultCachePlugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

/** The server's part in the tests: the example's plug-in and calls, and control of idle paging. */
final class Host {
  /**
   * Guarded so the plug-in starts once per JVM, whatever test class runs first.
   */
  private static boolean s_started;

  static synchronized void start() {
    if (!s_started) {
      ResultCacheExample.start();
      s_started = true;
    }
  }

  /** What the example prints for the line. */
  static String call(String line) {
    return ResultCacheExample.call(line);
  }

  /** What the example prints for the line, each document's URI left out. */
  static String items(String line) {
    // Drops each document's URI prefix so only the items are compared.
    return call(line).replaceAll("document\\(\"xdms://saved/[^\"]+\"\\) ", "");
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    // Polls every 20 ms and fails once 10 s have passed.
    for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
      assertTrue("waited 10 s", System.currentTimeMillis() < end);
    }
  }

  /** The log written from now on. */
  static ByteArrayOutputStream log() {
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    // Replaces System.err for the rest of the run, so a log returned earlier stops receiving text.
    System.setErr(new PrintStream(log, true));
    return log;
  }

  /** Idle paging of the cache stops (true) or goes on (false). */
  static PagingModel holdPaging(String name, boolean hold) {
    final PagingModel model = ResultCollectionDataSource.getPagingModel(name);
    final ResultDataSource dataSource =
        (ResultDataSource) ResultCachePlugin.RULES_DATA_SOURCE.getNativeDataSource();
    // Always deregistered first so registering never adds the model twice.
    dataSource.deregister(model);
    if (!hold) {
      dataSource.register(model);
    }
    return model;
  }
}
