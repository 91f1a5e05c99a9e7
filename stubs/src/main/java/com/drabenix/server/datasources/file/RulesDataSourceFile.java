// Stand-in of the server API: a file of a collection written under the collection's rules; the stand-in has none to apply.
package com.drabenix.server.datasources.file;

import com.drabenix.server.collections.Collection;
import com.drabenix.server.datasources.DataSourceFile;
import com.drabenix.server.datasources.DelegatingDataSourceFile;

public class RulesDataSourceFile extends DelegatingDataSourceFile {
  public RulesDataSourceFile(DataSourceFile file, Collection collection) {
    super(file);
  }
}
