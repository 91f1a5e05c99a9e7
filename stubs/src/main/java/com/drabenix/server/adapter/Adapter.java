// Stand-in of the server API: a storage adapter.
package com.drabenix.server.adapter;

public class Adapter {
}
