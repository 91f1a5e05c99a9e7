// Stand-in of the server API: a log priority.
package com.drabenix.util.log;

public class Priority {
}
