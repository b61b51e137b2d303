// Stand-in for the IDE platform's built-in server WebSocketHandshakeHandler: accepts web socket upgrade requests and hands the peers to a message server.
package org.jetbrains.io.webSocket;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.jsonRpc.Client;
import org.jetbrains.io.jsonRpc.MessageServer;

import java.util.List;
import java.util.Map;

public abstract class WebSocketHandshakeHandler {
  /** A GET request that asks to upgrade to a web socket. */
  public boolean isSupported(@NotNull FullHttpRequest request) {
    return HttpMethod.GET.equals(request.method()) && "websocket".equalsIgnoreCase(request.headers().get(HttpHeaderNames.UPGRADE));
  }

  public boolean isAccessible(@NotNull HttpRequest request) { return true; }

  protected abstract @NotNull MessageServer getMessageServer();

  public void connected(@NotNull Client client, @Nullable Map<String, List<String>> parameters) { }

  public void disconnected(@NotNull Client client) { }
}
