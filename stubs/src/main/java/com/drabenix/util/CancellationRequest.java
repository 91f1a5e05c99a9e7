// Stand-in of the server API: a request to cancel running work.
package com.drabenix.util;

public class CancellationRequest {
}
