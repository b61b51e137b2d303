package com.jetbrains.debugger.wip

import com.google.gson.JsonParser
import com.intellij.javascript.debugger.LOG
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.wip.NodeWipVm
import org.jetbrains.wip.WipCommandProcessor
import org.jetbrains.wip.WipVm
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/**
 * The connection to the inspector of a local Node.js process: finds the process's web socket through the inspector's HTTP
 * list, connects, sets the VM up and lets a process that waits for the debugger run.
 */
class WipLocalVmConnection : VmConnection<WipVm>() {
  companion object {
    /** How long the process may take to open its inspector. */
    private const val CONNECT_TIMEOUT_MS = 15_000L
  }

  fun open(address: InetSocketAddress): Promise<WipVm> {
    setState(State.CONNECTING)
    val result = Promises.runAsync {
      // The URL lookup blocks this pool thread while the inspector is polled, until the deadline.
      val processor = WipCommandProcessor.connect(findWebSocketUrl(address), 10)
      val vm = NodeWipVm(debugEventListener, processor)
      WipVmBootstrap(vm).init()
      vm.enableDomains()
      started(vm)
      // Last step: a waiting process is let go only once the VM is set up, its domains enabled and
      // started() called.
      vm.runIfWaitingForDebugger()
      vm as WipVm
    }
    // Any failure in the steps above, including the lookup running out of time, marks the
    // connection failed.
    result.onError {
      LOG.warn("cannot connect to the Node.js inspector at $address: ${it.message}")
      setState(State.CONNECTION_FAILED, it.message)
    }
    return result
  }

  /** The web socket URL of the first target the inspector lists, asking again until the process listens. */
  private fun findWebSocketUrl(address: InetSocketAddress): String {
    val client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(2)).build()
    val request = HttpRequest.newBuilder(URI.create("http://${address.hostString}:${address.port}/json/list")).timeout(Duration.ofSeconds(5)).build()
    // Retries for 15 s, but a try in flight may take up to 2 s to connect plus 5 s for the
    // request, so the wait can run over.
    val deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS
    while (true) {
      try {
        val body = client.send(request, HttpResponse.BodyHandlers.ofString()).body()
        // A body that is not a JSON array is not retried: its parse error is not an IOException
        // and propagates at once.
        val targets = JsonParser.parseString(body).asJsonArray
        // An empty list means no target yet, so the loop asks again.
        if (!targets.isEmpty) {
          return targets[0].asJsonObject.get("webSocketDebuggerUrl").asString
        }
      }
      catch (e: IOException) {
        // Refused or timed-out requests are retried until the deadline; after that the last error
        // is thrown.
        if (System.currentTimeMillis() > deadline) throw e
      }
      if (System.currentTimeMillis() > deadline) throw IOException("no inspector target at $address")
      // With 100 ms between tries, that is at most about 150 tries within the 15 s.
      Thread.sleep(100)
    }
  }
}
