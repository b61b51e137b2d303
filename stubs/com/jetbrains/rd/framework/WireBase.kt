// Stand-in for the rd library's WireBase: routes incoming messages by id on the protocol's scheduler; messages for ids not yet bound wait for them.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.Property

abstract class WireBase(val scheduler: IScheduler) : IWire {
    override val connected: Property<Boolean> = Property(false)

    // touched on the scheduler's thread only
    private val handlers = HashMap<RdId, IRdWireable>()
    private val pending = HashMap<RdId, MutableList<ByteArray>>()

    override fun send(id: RdId, writer: (AbstractBuffer) -> Unit) {
        val buffer = UnsafeBuffer()
        writer(buffer)
        sendFrame(id, buffer.toByteArray())
    }

    protected abstract fun sendFrame(id: RdId, payload: ByteArray)

    /** Called by the transport for each message that arrives. */
    protected fun receive(id: RdId, payload: ByteArray) {
        scheduler.queue {
            val h = handlers[id]
            if (h == null) pending.getOrPut(id) { ArrayList() }.add(payload)
            else h.onWireReceived(UnsafeBuffer(payload))
        }
    }

    override fun advise(lifetime: Lifetime, entity: IRdWireable) {
        val id = entity.rdid
        scheduler.invokeOrQueue {
            if (!lifetime.isAlive) return@invokeOrQueue
            handlers[id] = entity
            pending.remove(id)?.forEach { entity.onWireReceived(UnsafeBuffer(it)) }
        }
        lifetime.onTermination { scheduler.invokeOrQueue { if (handlers[id] === entity) handlers.remove(id) } }
    }

    /** Number of messages waiting for an entity to bind (for diagnostics). */
    val pendingCount: Int get() = pending.values.sumOf { it.size }
}
