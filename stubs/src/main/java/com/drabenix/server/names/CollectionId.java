// Stand-in of the server API: a collection of a database; getId() is the bare collection name.
package com.drabenix.server.names;

import com.drabenix.error.server.IdCreationException;

public class CollectionId extends Id {
  /** The collection that holds the collections of the server. */
  public static final CollectionId COLLECTION_COLLECTION =
      new CollectionId("collections", new DatabaseId("system", true));

  private final DatabaseId m_database;

  public CollectionId(DatabaseId database, String name) throws IdCreationException {
    this(checked(name), database);
  }

  private CollectionId(String name, DatabaseId database) {
    super(name);
    m_database = database;
  }

  private static String checked(String name) throws IdCreationException {
    if (name.isEmpty() || name.indexOf('/') >= 0) {
      throw new IdCreationException("Invalid collection name \"" + name + "\".");
    }
    return name;
  }

  public DatabaseId getDatabaseId() {
    return m_database;
  }

  @Override
  public String toString() {
    return m_database + "/" + getId();
  }
}
