// Stand-in of the server API: hands out fresh buffers.
package com.drabenix.util.buffer;

public class BufferAllocator {
  public Buffer acquire(int size) {
    return new Buffer(size);
  }
}
