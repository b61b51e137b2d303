/*
 * Carries UDP traffic between this host and remote peers through a TURN server, on one underlying
 * socket. Outgoing data is framed with a channel number when a channel is bound for the peer, sent
 * raw when addressed to the server itself, and otherwise wrapped in a STUN Send indication. Every
 * packet from the server address goes to turnServerPacketHandler, which unwraps channel data for a
 * known channel or decodes a STUN message. Unwrapped peer data goes to a per-address handler or
 * the remaining-packets signal, and STUN messages go to the handlers registered for their type.
 * This class only reads channelsByPeer and peersByChannel, which are public.
 */
package com.jetbrains.rd.platform.codeWithMe.network.turn

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.containers.MultiMap
import com.jetbrains.rd.platform.codeWithMe.network.DatagramSocketWrapper
import com.jetbrains.rd.platform.codeWithMe.network.IDatagramSocketWrapper
import com.jetbrains.rd.platform.codeWithMe.network.TurnPacketEvent
import com.jetbrains.rd.platform.codeWithMe.network.turn.channel.TurnChannelPacketUtils
import com.jetbrains.rd.platform.codeWithMe.network.turn.data.ChannelInfo
import com.jetbrains.rd.platform.codeWithMe.network.turn.data.PermissionInfo
import com.jetbrains.rd.platform.codeWithMe.network.turn.message.indication.SendIndication
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Signal
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import org.ice4j.StunException
import org.ice4j.Transport
import org.ice4j.TransportAddress
import org.ice4j.message.Message
import org.ice4j.stack.StunStack

class TurnDatagramSocketWrapper(val lifetime: Lifetime, private val turnServerAddress : InetSocketAddress, val stunStack : StunStack) : IDatagramSocketWrapper {
  val socket = DatagramSocketWrapper(lifetime)

  val channelsByPeer = ConcurrentHashMap<InetSocketAddress, ChannelInfo>()
  val permissionsByPeer = ConcurrentHashMap<InetSocketAddress, PermissionInfo>()
  val advisesByPeer = ConcurrentHashMap<InetSocketAddress, (ByteArray) -> Unit>()
  /**
   * Keyed by channel number so that inbound channel data can be mapped back to the peer it came
   * from.
   */
  val peersByChannel = ConcurrentHashMap<Char, ChannelInfo>()

  /**
   * Fires only for peer data whose address has no handler in advisesByPeer.
   */
  val remainingPacketsAdvise = Signal<TurnPacketEvent>()

  /**
   * A multimap, so several handlers can share one STUN message type and each receives every
   * decoded message of that type.
   */
  private val messageEvents = MultiMap.createConcurrent<Char, (Message) -> Unit>()

  init {
    logger.info("$turnServerAddress")
    // Subscribing in init means server packets are handled for as long as the wrapper's own
    // lifetime lasts.
    socket.adviseOnSpecificAddressPackets(lifetime, turnServerAddress, this::turnServerPacketHandler)
  }

  override fun getLocalAddress() = socket.localAddress

  fun dispatchDataFromPeer(peerAddress: InetSocketAddress, data: ByteArray) {
    val packetsAdvise = advisesByPeer[peerAddress]

    if (packetsAdvise == null) {
      remainingPacketsAdvise.fire(TurnPacketEvent(peerAddress, data))
    }
    else {
      packetsAdvise(data)
    }
  }

  fun adviseOnSpecificMessages(adviseLifetime: Lifetime, messageTypes: Array<Char>, handler: (Message) -> (Unit)) {
    messageTypes.forEach { type -> adviseOnSpecificMessage(adviseLifetime, type, handler) }
  }

  override fun adviseOnRemainingPackets(adviseLifetime: Lifetime, handler: (InetSocketAddress, ByteArray) -> Unit) {
    remainingPacketsAdvise.advise(adviseLifetime) {
      handler(it.peerAddress, it.data)
    }
  }

  override fun adviseOnSpecificAddressPackets(adviseLifetime: Lifetime, address: InetSocketAddress, handler: (ByteArray) -> Unit
  ) {
    // Registers only if the lifetime is still alive. A later registration for the same address
    // replaces the earlier one, and ending either lifetime removes whatever handler is then
    // mapped.
    adviseLifetime.bracketIfAlive({
                              advisesByPeer[address] = handler
                            }, {
                              advisesByPeer.remove(address)
                            })
  }

  override fun send(buffer: ByteArray, address: InetSocketAddress) {
    // A bound channel takes priority, even over a match with the server address.
    val channelNumberByPeer = channelsByPeer[address]
    if (channelNumberByPeer != null) {
      if (logger.isTraceEnabled) logger.trace("${channelNumberByPeer.channelNumber.toHex()}:${address.toString()}")

      // Channel data is always sent to the server, which relays it to the peer bound to that
      // channel.
      val formattedPacket = TurnChannelPacketUtils.formatPacket(channelNumberByPeer.channelNumber, buffer)
      socket.send(formattedPacket, turnServerAddress)
    }
    else if (address == turnServerAddress) {
      if (logger.isTraceEnabled) logger.trace("$address")

      socket.send(buffer, address)
    }
    else {
      if (logger.isTraceEnabled) logger.trace("$address")
      // Peers without a bound channel are reached through a STUN Send indication relayed by the TURN server
      val ice4jAddress = TransportAddress(address, Transport.UDP)
      val sendIndicationBuilder = SendIndication(ice4jAddress, buffer)
      val sendIndication = sendIndicationBuilder.create()
      val stunMessage = sendIndication.encode(stunStack)
      socket.send(stunMessage, turnServerAddress)
    }
  }

  private fun turnServerPacketHandler(packet: ByteArray) {
    // The channel number is read before the packet's kind is known. Only a number present in
    // peersByChannel marks it as channel data, and everything else is decoded as STUN.
    val channelNumberFromPacket = TurnChannelPacketUtils.getChannelNumberFromPacket(packet)

    if (peersByChannel.containsKey(channelNumberFromPacket)) {
      val peerChannelInfo = peersByChannel.getValue(channelNumberFromPacket)
      val dataFromPacket = TurnChannelPacketUtils.getDataFromPacket(packet)
      if (logger.isTraceEnabled) logger.trace("$peerChannelInfo")

      dispatchDataFromPeer(peerChannelInfo.peerAddress, dataFromPacket)

      return
    }
    else {
      val stunMessage = try {
        Message.decode(packet, 0, packet.size)
      }
      catch (e: StunException) {
        // A packet that is neither known channel data nor valid STUN is logged and dropped.
        logger.error("", e)
        return
      }

      val handlers = messageEvents[stunMessage.messageType]

      val toHex = stunMessage.messageType.toHex()
      if (logger.isDebugEnabled)
        logger.debug("$toHex: ${handlers.size}")

      if (handlers.isEmpty()) {
        // With no handlers the message is only logged and goes nowhere else.
        logger.warn("$toHex")
      }

      handlers.forEach { it(stunMessage) }
    }
  }

  private fun adviseOnSpecificMessage(adviseLifetime: Lifetime, messageType: Char,
                                      handler: (Message) -> (Unit)) {
    adviseLifetime.bracketIfAlive(
      { messageEvents.putValue(messageType, handler) },
      { messageEvents.remove(messageType, handler) }
    )
  }

  private fun Char.toHex(): String {
    // Renders four zero-padded uppercase hex digits, e.g. the char 0x0117 becomes "0117".
    return String.format("%04X", this.toShort())
  }

  companion object {
    private val logger = Logger.getInstance(TurnDatagramSocketWrapper::class.java)
  }
}
