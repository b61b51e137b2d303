package com.jetbrains.nodeJs

import io.netty.channel.Channel
import io.netty.channel.ChannelInitializer
import io.netty.handler.codec.LineBasedFrameDecoder
import io.netty.handler.codec.string.StringDecoder
import java.nio.charset.StandardCharsets

/**
 * Sets up each connection of the debug connector: lines of text, read by the shared ports handler.
 */
internal class NodeDebugProgramRunnerConnectorChannelInitializer(private val portsHandler: NodeDebugPortsHandler) : ChannelInitializer<Channel>() {
  override fun initChannel(channel: Channel) {
    channel.pipeline().addLast(LineBasedFrameDecoder(1024), StringDecoder(StandardCharsets.UTF_8), portsHandler)
  }
}
