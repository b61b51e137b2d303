/*
 * Runs the client side of a QUIC connection to one peer through the quiche native library over a
 * shared datagram socket. The constructor subscribes to the peer's datagrams, creates the quiche
 * connection and starts one daemon thread that owns the connection until it exits. Socket
 * callbacks push raw datagrams into an internal queue and signal a wakeup queue; other code queues
 * outgoing payloads and also signals it. Each pass of the thread feeds incoming datagrams to
 * quiche, updates the connection state, moves stream data in both directions and flushes every
 * packet quiche has ready. The connection is freed when the thread ends.
 */
package com.jetbrains.rd.platform.codeWithMe.network.quic

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.network.IDatagramSocketWrapper
import com.jetbrains.rd.platform.codeWithMe.protocol.ConnectionState
import com.jetbrains.rd.platform.codeWithMe.protocol.ConnectionStateProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.string.printToString
import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference
import com.sun.jna.ptr.PointerByReference
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.BlockingDeque
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.collections.copyOfRange
import kotlin.concurrent.thread
import kotlin.random.Random

/**
 * Exposes the stream through the three queues and the connection-state view inherited from
 * QuicStreamTransport; callers drive it only through those.
 */
internal class QuicClientStreamTransport(
  private val lifetime: Lifetime,
  private val localSocket: IDatagramSocketWrapper,
  private val peer: InetSocketAddress,
  private val hostName: String,
) : QuicStreamTransport() {
  companion object {
    private val LOG = Logger.getInstance(QuicClientStreamTransport::class.java)
  }

  /**
   * Filled only by the peer-filtered socket callback and drained only by the QUIC thread, so each
   * pair's address is always the peer.
   */
  private val socketReceivedDatagrams = LinkedBlockingQueue<Pair<InetSocketAddress, ByteArray>>()
  /**
   * Every add, whatever its value, wakes the thread's timed poll early; the value itself is never
   * read.
   */
  override val wakeupQueue: BlockingDeque<Boolean> = LinkedBlockingDeque<Boolean>()
  override val receivedQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque<ByteArray>()
  override val toSendQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque<ByteArray>()
  private val conn: PointerByReference
  private val stateProperty = ConnectionStateProperty()
  override val connected: IPropertyView<ConnectionState> = stateProperty

  init {
    localSocket.adviseOnSpecificAddressPackets(lifetime, peer) { datagramBytes ->
      if (LOG.isTraceEnabled) {
        LOG.trace("" + peer.printToString() + "" + datagramBytes.size)
      }
      // The datagram must be queued before the wakeup, so the woken thread finds it when it drains
      // the queue.
      socketReceivedDatagrams.add(peer to datagramBytes)
      wakeupQueue.add(true)
    }

    localSocket.adviseOnRemainingPackets(lifetime, QuicClientStreamTransportClosure2)
    // Pre-signals the wakeup so the thread's first poll returns at once and the handshake's first
    // packets go out without waiting a timeout.
    wakeupQueue.add(true)

    conn = quicConnect()

    val thread = thread(isDaemon = true, name = "" + peer, priority = 10, block = ::quicThread)
    lifetime.onTermination(QuicClientStreamTransportClosure3(thread))
  }

  private fun quicConnect(): PointerByReference {
    // The 16 random bytes become the connection's source connection ID in quiche_connect.
    val bs = Random.nextBytes(16)

    val config = QuicheConfig()
    config.setCommonSensibleOptions()
    config.setSupportedProtocols("", "")
    val c = Quiche.library.quiche_connect(hostName, bs, NativeSize(bs.size.toLong()), config.pointer)
    return c
  }

  private fun quicThread() {
    try {
      val buffer1 = ByteBuffer.allocate(64 * 1024)
      val finPtr = ByteBuffer.allocate(1)

      LOG.info("" + peer + "")

      while (stateProperty.value !is ConnectionState.FAULTED && stateProperty.value != ConnectionState.CLOSED) {
        if (LOG.isTraceEnabled) {
          val timeout = Quiche.library.quiche_conn_timeout_as_millis(conn)
          LOG.trace("" + timeout + "")
        }

        // quiche reports "no timer" as the unsigned maximum, which reads as -1 in a Kotlin Long;
        // the takeIf then falls back to 1,000,000,000 ns, so the thread still wakes once a second.
        val timeout = Quiche.library.quiche_conn_timeout_as_nanos(conn)
                      .takeIf { it >= 0 } ?: 1000000000L

        // The result is ignored: a wakeup signal and an expired timer lead to the same full pass
        // below.
        wakeupQueue.poll(timeout, TimeUnit.NANOSECONDS)
        // Checked again after waiting, because the lifetime or state may have changed while the
        // thread was blocked.
        if (lifetime.isNotAlive || stateProperty.value is ConnectionState.FAULTED || stateProperty.value == ConnectionState.CLOSED) {
          LOG.info("" + peer + "")
          break
        }

        while (true) {
          val datagram = socketReceivedDatagrams.poll() ?: break
          if (LOG.isTraceEnabled) {
            LOG.trace("" + datagram.first.printToString() + "" + QuicheCommon.toNativeSize(datagram.second.size))
          }

          val readRes = Quiche.library.quiche_conn_recv(conn, ByteBuffer.wrap(datagram.second),
                                                        QuicheCommon.toNativeSize(datagram.second.size)).toLong()
          QuicheCommon.assertQuicheError("", readRes)
        }

        // Called on every pass; quiche does nothing here unless its timer has really expired.
        Quiche.library.quiche_conn_on_timeout(conn)

        // The move to CONNECTED happens once, on the first pass where quiche reports the handshake
        // as done.
        if (stateProperty.value == ConnectionState.NOT_CONNECTED) {
          val established = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_established(conn))
          if (LOG.isTraceEnabled) {
            LOG.trace("" + established)
          }
          if (established) {
            stateProperty.set(ConnectionState.CONNECTED)
          }
        }

        if (stateProperty.value == ConnectionState.CONNECTED) {
          val closed = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_closed(conn))
          if (closed) {
            stateProperty.set(ConnectionState.CLOSED)
            break
          }
        }

        if (stateProperty.value == ConnectionState.CONNECTED) {
          val streams = Quiche.library.quiche_conn_readable(conn);
          try {
            while (true) {
              val stream = LongByReference()
              if (!QuicheCommon.toBoolean(Quiche.library.quiche_stream_iter_next(streams, stream))) {
                break
              }
              val res = Quiche.library.quiche_conn_stream_recv(conn, stream.value, buffer1,
                                                               QuicheCommon.toNativeSize(buffer1.capacity()), finPtr).toLong()
              QuicheCommon.assertQuicheError("", res)

              if (LOG.isTraceEnabled) {
                LOG.trace(peer.toString() + "" + stream.value + " " + res + "")
              }
              // Copies exactly res bytes, for example 1200 bytes for res = 1200, because buffer1
              // is reused right after for outgoing packets.
              receivedQueue.add(buffer1.array().copyOf(res.toInt()))

              val fin = QuicheCommon.toBoolean(finPtr[0])
              if (fin) {
                LOG.info(peer.toString() + "")
                // Closes at application level with error code 0 and no reason as soon as the peer
                // finishes any stream, then stops reading the remaining streams.
                val closeRes = Quiche.library.quiche_conn_close(conn,
                                                                QuicheCommon.toByte(true), 0,
                                                                Pointer.NULL, QuicheCommon.toNativeSize(0))
                if (closeRes < 0) {
                  LOG.warn("" + QuicheCommon.getQuicheErrorName(closeRes))
                }
                stateProperty.set(ConnectionState.CLOSED)
                break
              }
            }
          }
          finally {
            Quiche.library.quiche_stream_iter_free(streams)
          }
        }

        // Queried afresh because the reads above may have changed the state; sending is also
        // allowed in early data, before the handshake is complete.
        val established = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_established(conn))
        val inEarly = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_in_early_data(conn))
        if (LOG.isTraceEnabled) {
          LOG.trace("" + established + "" + inEarly)
        }

        if (established || inEarly) {
          while (true) {
            val toSend = toSendQueue.poll() ?: break
            // The final false leaves the stream open, so later payloads continue it.
            val res = Quiche.library.quiche_conn_stream_send(conn, 0b0100, toSend, QuicheCommon.toNativeSize(toSend.size), QuicheCommon.toByte(false))
              .toLong()
            QuicheCommon.assertQuicheError("", res)
            if (res > toSend.size) {
              throw IOException("" + res + "" + toSend.size)
            }
            // On a partial write, such as 300 of 1000 bytes, the 700 left are put back at the head
            // so ordering is kept, and a wakeup forces another pass.
            if (res < toSend.size) {
              if (LOG.isTraceEnabled) {
                LOG.trace("" + res + "" + toSend.size)
              }
              toSendQueue.addFirst(toSend.copyOfRange(res.toInt(), toSend.size))
              wakeupQueue.add(true)
              // With zero accepted, polling again would return the same chunk, so the loop stops
              // until quiche has room.
              if (res == 0L) {
                break
              }
            }
          }
        }

        while (true) {
          // Each packet is written into the same 64 KiB buffer from the start, and only sendRes
          // bytes are sent.
          buffer1.rewind()
          if (LOG.isTraceEnabled) {
            LOG.trace("" + buffer1.capacity() + "" + buffer1.printToString())
          }
          val sendRes = Quiche.library.quiche_conn_send(conn, buffer1, QuicheCommon.toNativeSize(buffer1.capacity())).toLong()
          if (LOG.isTraceEnabled) {
            LOG.trace("" + sendRes + "")
          }
          // -1 means there is nothing more to send
          if (sendRes == -1L) {
            break
          }
          QuicheCommon.assertQuicheError("", sendRes)

          if (LOG.isTraceEnabled) {
            LOG.trace(peer.toString() + "" + sendRes + "")
          }
          try {
            if (LOG.isTraceEnabled) {
              LOG.trace("" + sendRes + "" + localSocket.localAddress.printToString() + "" + peer.printToString())
            }
            localSocket.send(buffer1.array().copyOf(sendRes.toInt()), peer)
          }
          catch (e: IOException) {
            // A failed socket send is only logged, so the loop keeps flushing and quiche's loss
            // recovery can resend later.
            LOG.warn("" + e.message, e)
          }
        }
      }
    }
    catch (e: InterruptedException) {
      // An interrupt ends the thread without setting FAULTED, so the state is left as it was.
      LOG.info("" + peer + "")
    }
    catch (e: Throwable) {
      LOG.warn("" + peer + "" + e.message, e)
      // Any other failure, including an error raised while checking quiche results, marks the
      // connection FAULTED with its cause.
      stateProperty.set(ConnectionState.FAULTED(e))
    }
    finally {
      // Runs on every exit path, so conn must not be used once this thread has ended.
      Quiche.library.quiche_conn_free(conn)
      LOG.info("" + peer + "")
    }
  }
}
