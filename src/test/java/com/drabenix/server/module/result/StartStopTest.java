/*
 * Checks the plug-in's lifecycle through Host. Start registers the rules data source under the id
 * resultcache, the plug-in as resolver of the result database, and both result XQuery modules. A
 * second startup drops the database, so a cache ensured before it reads as expired. After shutdown
 * the result database has no resolver and result functions are unknown.
 */
package com.drabenix.server.module.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.drabenix.example.ResultCacheExample;
import com.drabenix.server.datasources.DataSourceInstanceFactory;
import com.drabenix.server.names.DataSourceId;
import com.drabenix.server.plugin.ResultCachePlugin;
import com.drabenix.xquery.module.XQueryModules;

import org.junit.Test;

public class StartStopTest {
  @Test
  public void startupRegistersAFreshDatabaseAndShutdownDeregisters() throws Exception {
    Host.start();
    assertSame(ResultCachePlugin.RULES_DATA_SOURCE,
        DataSourceInstanceFactory.getDataSource(new DataSourceId("resultcache")));
    assertSame(ResultCacheExample.PLUGIN, DataSourceInstanceFactory.getResolver(ResultFunctions.RESULT_DATABASE));
    assertSame(ResultFunctions.getInstance(), XQueryModules.get("xdms:modules:result"));
    assertSame(PagingDiagnosticFunctions.getInstance(), XQueryModules.get("xdms:modules:diagnostic:result"));
    // Creates q1 so that its expiry can be checked after the restart.
    assertEquals("true\n", Host.call("result:ensure(\"q1\")"));

    // A new start drops the database with its caches.
    ResultCacheExample.PLUGIN.startup();
    assertEquals("true\n", Host.call("result:is-expired(\"q1\")"));

    ResultCacheExample.PLUGIN.shutdown();
    assertNull(DataSourceInstanceFactory.getResolver(ResultFunctions.RESULT_DATABASE));
    // Host.call reports the failure as output text rather than throwing.
    assertEquals("error: unknown function result:ensure\n", Host.call("result:ensure(\"q1\")"));
  }
}
