// Stand-in for the platform's inspector protocol library: sends commands to a VM over its web socket and hands out the responses and events.
package org.jetbrains.wip

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.jsonProtocol.Request
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.util.concurrent.CompletionStage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class WipCommandProcessor private constructor() : WebSocket.Listener {
  private val log = Logger.getInstance(WipCommandProcessor::class.java)
  private lateinit var socket: WebSocket
  private val nextId = AtomicInteger()
  private val callbacks = ConcurrentHashMap<Int, (JsonObject?, String?) -> Unit>()
  private val eventHandlers = ConcurrentHashMap<String, CopyOnWriteArrayList<(JsonObject) -> Unit>>()
  private val closeHandlers = CopyOnWriteArrayList<() -> Unit>()
  private val events = Executors.newSingleThreadExecutor { Thread(it, "inspector events").apply { isDaemon = true } }
  private val text = StringBuilder()

  @Volatile
  var isClosed: Boolean = false
    private set

  companion object {
    /** Opens the web socket of the inspector at the ws:// URL. */
    @JvmStatic
    fun connect(webSocketUrl: String, timeoutSeconds: Long): WipCommandProcessor {
      val processor = WipCommandProcessor()
      processor.socket = HttpClient.newHttpClient().newWebSocketBuilder()
        .buildAsync(URI.create(webSocketUrl), processor)
        .get(timeoutSeconds, TimeUnit.SECONDS)
      return processor
    }
  }

  /** Sends the command; the promise gets its result, or fails with the VM's error message. */
  fun <T> send(request: Request<T>): Promise<T> {
    val promise = AsyncPromise<T>()
    if (isClosed) {
      promise.setError(IOException("Connection closed"))
      return promise
    }
    val id = nextId.incrementAndGet()
    callbacks[id] = { result, error ->
      if (error != null) promise.setError(IOException(error))
      else try {
        promise.setResult(request.readResult(result ?: JsonObject()))
      }
      catch (e: Exception) {
        promise.setError(e)
      }
    }
    val message = JsonObject()
    message.addProperty("id", id)
    message.addProperty("method", request.methodName)
    message.add("params", request.params())
    try {
      // a web socket takes the next message only once the previous one is sent
      synchronized(this) { socket.sendText(message.toString(), true).join() }
    }
    catch (e: Exception) {
      callbacks.remove(id)
      promise.setError(IOException("Connection closed", e))
    }
    return promise
  }

  /** Calls the handler (on the event thread, in order) for each event of the type. */
  fun <T> addEventHandler(type: EventType<T>, handler: (T) -> Unit) {
    eventHandlers.computeIfAbsent(type.methodName) { CopyOnWriteArrayList() }.add { handler(type.read(it)) }
  }

  fun addCloseHandler(handler: () -> Unit) {
    closeHandlers.add(handler)
  }

  fun close() {
    if (!isClosed) {
      try {
        socket.sendClose(WebSocket.NORMAL_CLOSURE, "").get(5, TimeUnit.SECONDS)
      }
      catch (e: Exception) {
        socket.abort()
      }
    }
  }

  override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
    text.append(data)
    if (last) {
      val message = text.toString()
      text.setLength(0)
      dispatch(JsonParser.parseString(message).asJsonObject)
    }
    webSocket.request(1)
    return null
  }

  private fun dispatch(message: JsonObject) {
    if (message.has("id")) {
      val callback = callbacks.remove(message.get("id").asInt) ?: return
      val error = message.getAsJsonObject("error")
      callback(message.getAsJsonObject("result"), error?.get("message")?.asString)
      return
    }
    val method = message.get("method")?.asString ?: return
    val handlers = eventHandlers[method] ?: return
    val params = message.getAsJsonObject("params") ?: JsonObject()
    events.execute {
      for (handler in handlers) {
        try {
          handler(params)
        }
        catch (e: Exception) {
          log.warn("$method: ${e.message}", e)
        }
      }
    }
  }

  override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String?): CompletionStage<*>? {
    closed()
    return null
  }

  override fun onError(webSocket: WebSocket, error: Throwable) {
    closed()
  }

  private fun closed() {
    if (isClosed) return
    isClosed = true
    for (id in callbacks.keys.toList()) callbacks.remove(id)?.invoke(null, "Connection closed")
    // after the events already received
    events.execute { closeHandlers.forEach { it() } }
    events.shutdown()
  }
}
