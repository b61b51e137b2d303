/*
 * Serves the WebSocket endpoint that linked clients connect to, and turns their JSON text messages
 * into events on the matching ThinClientHandle. A handshake is accepted only when the path starts
 * with /gateway/clientLink and the uid query parameter is already registered in
 * LinkedClientManager. On connect, the handle and a fresh per-connection LifetimeDefinition are
 * stored in the client's user data and passed to the handle. Later callbacks read them back:
 * messages are decoded and fired on the handle's onMessage, and a disconnect terminates the stored
 * lifetime. Unknown clients and undecodable payloads get the socket closed.
 */
package com.jetbrains.gateway.thinClientLink

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.Key
import com.intellij.remoteDev.thinClientLink.ClientToGtwMessage
import com.intellij.util.getQueryParameters
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketCloseStatus
import java.net.URI
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler

class ClientRequestHandler : WebSocketHandshakeHandler(), MessageServer {

  companion object {
    /**
     * Set in connected and read back by messageReceived and disconnected, so a client without it
     * never passed the uid lookup.
     */
    private val handleKey: Key<ThinClientHandle> = Key.create("ClientHandle")
    private val clientLifetimeKey = Key.create<LifetimeDefinition>("ClientLifetime")

    @Suppress("OPT_IN_USAGE")
    private val deserializer = ClientToGtwMessage.serializer()

    private val logger = logger<ClientRequestHandler>()
  }

  override fun connected(client: Client, parameters: Map<String, List<String>>?) {
    if (client !is WebSocketClient) return
    // A null parameters map, a missing uid or a uid not in knownClients all give a null state
    // here, and every one of these ends in an ENDPOINT_UNAVAILABLE close.
    val uid = parameters?.get("uid")?.firstOrNull()
    val state = LinkedClientManager.getInstance().getState(uid)
    if (state == null) {
      logger.debug("Client connected without uid parameter")
      client.disconnect(CloseWebSocketFrame(WebSocketCloseStatus.ENDPOINT_UNAVAILABLE))
      return
    }

    logger.debug("New connection from client with uid ${state.uid}")

    // One lifetime per connection, stored before clientConnected, so disconnected can end exactly
    // what this connection started.
    val clientLifetime = LifetimeDefinition()
    client.putUserData(clientLifetimeKey, clientLifetime)

    client.putUserData(handleKey, state)
    state.clientConnected(clientLifetime, client)
  }

  override fun isAccessible(request: HttpRequest): Boolean {
    val uri = URI.create(request.uri())
    // The uid comes from the query string, e.g. "/gateway/clientLink?uid=abc" gives "abc"; without
    // a uid the request is refused.
    val uid = getQueryParameters(uri)["uid"]

    if (uid != null && LinkedClientManager.getInstance().isKnownClientUid(uid)) {
      return true
    }

    return false
  }

  override fun isSupported(request: FullHttpRequest): Boolean {
    if (super.isSupported(request)) {
      val uri = request.uri()
      // Both the base handshake check and this path prefix must pass; other WebSocket paths are
      // left to other handlers.
      if (uri.startsWith("/gateway/clientLink")) {
        return true
      }
    }
    return false
  }

  override fun disconnected(client: Client) {
    logger.debug("Disconnecting client with uid ${client.getUserData(handleKey)?.uid}")
    // If connected returned early, no lifetime was stored and nothing is terminated.
    client.getUserData(clientLifetimeKey)?.terminate()
  }

  override fun getMessageServer(): MessageServer = this


  override fun messageReceived(client: Client, message: CharSequence) {

    val state = client.getUserData(handleKey)
    if (state == null) {
      logger.debug("Client send a message for unknown state")
      if (client is WebSocketClient) {
        client.disconnect(CloseWebSocketFrame(WebSocketCloseStatus.ENDPOINT_UNAVAILABLE))
      }
      return
    }

    try {
      val str = message.toString()
      logger.trace("Client for ${state.uid} sent a message of length ${message.length}")

      @Suppress("OPT_IN_USAGE")
      val parsedMessage = Json.decodeFromString(deserializer, str)
      // Ping is left out of the content log; every other decoded message is logged together with
      // its raw text.
      if (parsedMessage != ClientToGtwMessage.Ping) {
        logger.debug("Message contents: $message = $parsedMessage")
      }
      state.onMessage.fire(parsedMessage)
    } catch (e: SerializationException) {
      logger.debug("Client send an invalid message", e)
      if (client is WebSocketClient) {
        client.disconnect(CloseWebSocketFrame(WebSocketCloseStatus.INVALID_PAYLOAD_DATA))
      }
    }
  }

}
