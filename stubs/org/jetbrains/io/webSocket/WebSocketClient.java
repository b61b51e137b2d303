// Stand-in for the IDE platform's built-in server WebSocketClient: one connected web socket peer.
package org.jetbrains.io.webSocket;

import io.netty.buffer.ByteBuf;

public interface WebSocketClient {
  void sendFrame(ByteBuf content, boolean binary);

  boolean isOpen();

  void close();
}
