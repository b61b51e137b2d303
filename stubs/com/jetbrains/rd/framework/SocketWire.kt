// Stand-in for the rd library's SocketWire: a wire over one TCP connection on loopback; each message goes as length, id, payload.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket

class SocketWire {
    /** Holds messages sent before the connection is up and sends them once it is. */
    abstract class Base(val id: String, protected val lifetime: Lifetime, scheduler: IScheduler) : WireBase(scheduler) {
        private val lock = Object()
        private var output: DataOutputStream? = null
        private val queued = ArrayList<Pair<RdId, ByteArray>>()
        @Volatile
        var socket: Socket? = null
            private set

        override fun sendFrame(id: RdId, payload: ByteArray) {
            synchronized(lock) {
                val out = output
                if (out == null) { queued.add(id to payload); return }
                try { writeFrame(out, id, payload) } catch (e: IOException) { disconnect() }
            }
        }

        /**
         * Each frame is only length, id and payload; this stub sends no heartbeat pings, unlike
         * rd's SocketWire, which pings the other end to report whether it is alive.
         */
        private fun writeFrame(out: DataOutputStream, id: RdId, payload: ByteArray) {
            out.writeInt(payload.size)
            out.writeLong(id.hash)
            out.write(payload)
            out.flush()
        }

        protected fun connectedTo(s: Socket) {
            synchronized(lock) {
                socket = s
                val out = DataOutputStream(s.getOutputStream().buffered())
                for ((qid, p) in queued) writeFrame(out, qid, p)
                queued.clear()
                output = out
            }
            lifetime.onTermination { disconnect() }
            connected.value = true
            val reader = Thread({ readLoop(s) }, "$id reader")
            reader.isDaemon = true
            reader.start()
        }

        private fun readLoop(s: Socket) {
            try {
                val input = DataInputStream(s.getInputStream().buffered())
                while (lifetime.isAlive) {
                    val size = input.readInt()
                    val rdid = RdId(input.readLong())
                    val payload = ByteArray(size)
                    input.readFully(payload)
                    receive(rdid, payload)
                }
            } catch (_: EOFException) {
            } catch (_: IOException) {
            } finally {
                disconnect()
            }
        }

        protected fun disconnect() {
            synchronized(lock) {
                output = null
                try { socket?.close() } catch (_: IOException) {}
            }
            connected.value = false
        }
    }

    /** Listens on a loopback port (0 takes a free one) and serves the first client that connects; then the port is free for another server. */
    /** Accepts one client on [port], or on [shared] (a listening socket that stays open for the next wire, so clients that connect at once wait in its queue). */
    class Server(lifetime: Lifetime, scheduler: IScheduler, port: Int?, optId: String? = null, shared: ServerSocket? = null) :
        Base(optId ?: "ServerSocket", lifetime, scheduler) {
        private val serverSocket = shared ?: ServerSocket().also { it.reuseAddress = true; it.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port ?: 0)) }
        val port: Int = serverSocket.localPort

        init {
            if (shared == null) lifetime.onTermination { try { serverSocket.close() } catch (_: IOException) {} }
            val acceptor = Thread({
                try {
                    val client = serverSocket.accept()
                    if (shared == null) serverSocket.close()
                    connectedTo(client)
                } catch (_: IOException) {
                }
            }, "$id acceptor")
            acceptor.isDaemon = true
            acceptor.start()
        }
    }

    /** Connects to a loopback port, trying again every [retryMs] while the lifetime lives; the last failure is kept. */
    class Client(lifetime: Lifetime, scheduler: IScheduler, val port: Int, optId: String? = null, val retryMs: Long = 100) :
        Base(optId ?: "ClientSocket", lifetime, scheduler) {
        @Volatile
        var lastError: IOException? = null
            private set

        init {
            val connector = Thread({
                while (lifetime.isAlive) {
                    val s = Socket()
                    try {
                        s.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000)
                        if (!lifetime.isAlive) { s.close(); break }
                        connectedTo(s)
                        // The loop ends once connected, so a dropped connection is never retried
                        // here, unlike rd's Client, which connects again while its lifetime lives.
                        break
                    } catch (e: IOException) {
                        lastError = e
                        try { s.close() } catch (_: IOException) {}
                        try { Thread.sleep(retryMs) } catch (_: InterruptedException) { break }
                    }
                }
            }, "$id connector")
            connector.isDaemon = true
            connector.start()
        }
    }
}
