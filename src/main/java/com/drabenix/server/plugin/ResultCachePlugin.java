package com.drabenix.server.plugin;

import com.drabenix.error.TLException;
import com.drabenix.server.Server;
import com.drabenix.server.action.SystemAction;
import com.drabenix.server.action.TransactionAction;
import com.drabenix.server.adapter.Adapter;
import com.drabenix.server.admin.action.CreateInternalDatabaseAction;
import com.drabenix.server.admin.action.DropInternalDatabaseAction;
import com.drabenix.server.common.TraceLogMessage;
import com.drabenix.server.dataobjects.DatasourceDescriptor;
import com.drabenix.server.dataobjects.DependentCollections;
import com.drabenix.server.dataobjects.DisabledFeatures;
import com.drabenix.server.dataobjects.tlx.TLXDatasourceInstanceData;
import com.drabenix.server.datasources.DataSourceInstanceFactory;
import com.drabenix.server.datasources.DataSourceServicesImpl;
import com.drabenix.server.datasources.DatasourceDescriptorDecorator;
import com.drabenix.server.datasources.RulesDataSource;
import com.drabenix.server.module.result.PagingDiagnosticFunctions;
import com.drabenix.server.module.result.ResultDataSource;
import com.drabenix.server.module.result.ResultFunctions;
import com.drabenix.server.names.AdapterId;
import com.drabenix.server.names.CollectionId;
import com.drabenix.server.names.DataSourceId;
import com.drabenix.server.xquery.ServerRuntime;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.module.XQueryModules;

/**
 * Plugin that provides the result-cache data source and XQuery modules, and resolves every
 * collection id of the result database to that single data source.
 */
public class ResultCachePlugin extends AbstractPlugin implements DataSourceInstanceFactory.Resolver {

  /**
   * Shared across all plugin instances; set by initialize(), read by resolve() and shutdown(), and
   * cleared by shutdown() so a later startup() builds a new one.
   */
  public static RulesDataSource RULES_DATA_SOURCE = null;

  @Override
  public String getDescription() {
    return "Provides support for result caching functions.";
  }

  @Override
  public String getName() {
    return "ResultCache";
  }

  @Override
  public void shutdown() throws TLException {
    DataSourceInstanceFactory.deregister(ResultFunctions.RESULT_DATABASE);
    XQueryModules.deregister(ResultFunctions.getInstance());

    // Nothing to close if initialize() failed and left the data source null.
    if (RULES_DATA_SOURCE != null) {
      RULES_DATA_SOURCE.close(true);
      RULES_DATA_SOURCE = null;
    }
  }

  /**
   * The collection id is ignored; every lookup gets the same shared instance, which is null until
   * startup() has run.
   */
  public RulesDataSource resolve(final CollectionId cid) {
    return RULES_DATA_SOURCE;
  }

  /**
   * OK to call multiple times; will only execute once.
   */
  private static synchronized void initialize() {
    // Register our local data source.
    if (RULES_DATA_SOURCE == null) {
      // Stays null if any step below throws, so a failed setup never publishes a partial data
      // source.
      RulesDataSource rds = null;

      try {
        // Set up the descriptor.
        final TLXDatasourceInstanceData instanceData = new TLXDatasourceInstanceData();
        final String location = "admin://path-aliases/collections";
        instanceData.setDatabaseLocation(location);
        final DatasourceDescriptor descriptor = new DatasourceDescriptor();
        descriptor.setName("resultcache");
        descriptor.setDescription("Target for caching query results.");
        descriptor.setDependentCollections(new DependentCollections());
        descriptor.setDisabledFeatures(new DisabledFeatures());
        descriptor.setInstanceData(instanceData);

        // Create the data source.
        final DataSourceId dataSourceId = new DataSourceId("resultcache");
        final DatasourceDescriptorDecorator ddd = new DatasourceDescriptorDecorator(
            descriptor, dataSourceId, ResultCachePlugin.class.getClassLoader(), true);
        final DataSourceServicesImpl dssi = new DataSourceServicesImpl(ddd);
        final Adapter adapter = Server.getAdapter(new AdapterId("Native"));
        rds = new RulesDataSource(new ResultDataSource(ddd, dssi),
            adapter, false, dataSourceId, true);
        // Registration is the last step, so the factory only ever sees a fully built data source.
        DataSourceInstanceFactory.register(dataSourceId, rds);
      } catch (final TLException tle) {
        TraceLogMessage.fatal(tle);
        // Not much we can do beyond this.
      }

      // Assigned even when setup failed, so the field stays null and a later initialize() call
      // retries the whole setup.
      RULES_DATA_SOURCE = rds;
    }
  }

  /**
   * Order matters: the resolver is registered before the database is dropped and recreated, so
   * those actions can find the data source, and the query modules are exposed only once the empty
   * database exists.
   */
  @Override
  public void startup() {
    // Construct our local data source.
    initialize();

    // Register our data source resolver.
    DataSourceInstanceFactory.register(ResultFunctions.RESULT_DATABASE, this);

    // Access the server's system runtime and establish a fresh result database.
    establishResultDatabase(ServerRuntime.getInstance());

    // Only the result functions are deregistered in shutdown(); the paging diagnostics module
    // stays registered.
    XQueryModules.register(ResultFunctions.getInstance());
    XQueryModules.register(PagingDiagnosticFunctions.getInstance());
  }

  /**
   * Unconditionally deletes any existing result database and creates a new
   * empty one
   *
   * @param qr the runtime the database actions run in
   */
  private static void establishResultDatabase(final QueryRuntime qr) {
    // Clear out any existing result database first.
    new SystemAction(new TransactionAction(new DropInternalDatabaseAction(qr,
        ResultFunctions.RESULT_DATABASE)), true).execute();
    // And now create a fresh empty one.
    new SystemAction(new TransactionAction(new CreateInternalDatabaseAction(qr,
        ResultFunctions.RESULT_DATABASE)), true).execute();
  }
}
