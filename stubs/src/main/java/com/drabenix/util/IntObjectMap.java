// Stand-in of the server API: a map from int keys to objects.
package com.drabenix.util;

public class IntObjectMap extends java.util.HashMap<Integer, Object> {
}
