package com.jetbrains.nodeJs

import com.intellij.javascript.debugger.LOG
import com.jetbrains.debugger.wip.WipLocalVmConnection
import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/**
 * Reads the inspector ports the debug connector reports (one port number a line, from the preloaded script of each Node.js
 * process) and connects the debug process to the first one.
 */
@ChannelHandler.Sharable
internal class NodeDebugPortsHandler : SimpleChannelInboundHandler<String>() {
  @Volatile
  var debugProcess: NodeChromeDebugProcess? = null

  /** The relay for containers; closed with the last connection. */
  @Volatile
  var gateway: NodeDebugConnectionGateway? = null

  private val openConnections = AtomicInteger()

  override fun channelActive(ctx: ChannelHandlerContext) {
    openConnections.incrementAndGet()
    super.channelActive(ctx)
  }

  override fun channelRead0(ctx: ChannelHandlerContext, message: String) {
    val port = message.trim().toIntOrNull()
    if (port == null || port <= 0 || port > 65535) {
      LOG.warn("debug connector sent '$message' instead of a port")
      return
    }
    val process = debugProcess ?: return
    val connection = process.connection as WipLocalVmConnection
    // only the first process is debugged; the ones it starts report their ports too
    if (connection.vm == null) {
      connection.open(InetSocketAddress("127.0.0.1", port))
    }
    else {
      LOG.info("Node.js child process inspector on port $port is not debugged")
    }
  }

  override fun channelInactive(ctx: ChannelHandlerContext) {
    if (openConnections.decrementAndGet() <= 0) {
      gateway?.close()
    }
    super.channelInactive(ctx)
  }
}
