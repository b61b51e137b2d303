// Stand-in for the IDE platform's built-in server WebSocketClient: one connected web socket peer.
package org.jetbrains.io.webSocket;

import io.netty.buffer.ByteBuf;

public interface WebSocketClient {
  void sendFrame(ByteBuf content, boolean binary);

  boolean isOpen();

  void close();

  /** Closes the socket; the stand-in sends no close frame. */
  default void disconnect(io.netty.handler.codec.http.websocketx.CloseWebSocketFrame frame) { close(); }
}
