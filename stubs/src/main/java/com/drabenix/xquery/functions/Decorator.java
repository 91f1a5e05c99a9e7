// Stand-in of the server API: a compile-time handler giving a call's metadata base.
package com.drabenix.xquery.functions;

public interface Decorator {
}
