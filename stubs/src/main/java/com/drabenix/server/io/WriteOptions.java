// Stand-in of the server API: a type the plug-in only passes on.
package com.drabenix.server.io;

public class WriteOptions {
}
