// Stand-in of the server API: an object stack.
package com.drabenix.util;

public class Stack extends java.util.ArrayDeque<Object> {
}
