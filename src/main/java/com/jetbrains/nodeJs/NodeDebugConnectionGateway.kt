package com.jetbrains.nodeJs

import com.intellij.javascript.debugger.LOG
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

/**
 * A loopback port that a Node.js process in a container reaches through its port binding: each connection to it is relayed
 * to the inspector port the process announces first (one line with the port number).
 */
class NodeDebugConnectionGateway {
  /**
   * Port 0 lets the system pick a free port; the socket is bound to loopback only, with a backlog
   * of 50.
   */
  private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

  val serverPort: Int
    get() = server.localPort

  init {
    // Daemon thread, so the accept loop never keeps the JVM alive.
    val thread = Thread({ acceptLoop() }, "Node.js debug gateway")
    thread.isDaemon = true
    thread.start()
  }

  private fun acceptLoop() {
    while (!server.isClosed) {
      val client = try {
        server.accept()
      }
      catch (e: IOException) {
        // accept throws once close() shuts the server, which ends the loop.
        return
      }
      // One thread per connection, so a long relay does not block the next accept.
      Thread({ relay(client) }, "Node.js debug gateway relay").apply { isDaemon = true }.start()
    }
  }

  private fun relay(client: Socket) {
    client.use {
      val input = client.getInputStream()
      val line = StringBuilder()
      while (true) {
        val c = input.read()
        if (c < 0) return
        // The header is read a byte at a time, unbuffered, so no byte after the newline is
        // consumed before relaying starts.
        if (c == '\n'.code) break
        line.append(c.toChar())
      }
      // A missing or non-numeric first line closes the client without relaying.
      val port = line.toString().trim().toIntOrNull() ?: return
      try {
        Socket(InetAddress.getLoopbackAddress(), port).use { target ->
          val back = Thread({ runCatching { target.getInputStream().transferTo(client.getOutputStream()) } }, "Node.js debug gateway back")
          back.isDaemon = true
          back.start()
          input.transferTo(target.getOutputStream())
          // Waits for the back direction so the target is not closed while it still copies to the
          // client.
          back.join()
        }
      }
      catch (e: IOException) {
        LOG.info("debug gateway: ${e.message}")
      }
    }
  }

  fun close() {
    server.close()
  }
}
