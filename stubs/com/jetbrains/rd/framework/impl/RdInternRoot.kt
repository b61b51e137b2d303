// Stand-in for the rd library's RdInternRoot: interns values for one scope; a newly interned value is sent to the twin root with its id.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IInternRoot
import com.jetbrains.rd.framework.base.RdReactiveBase
import com.jetbrains.rd.util.string.PrettyPrinter
import java.util.concurrent.ConcurrentHashMap

class RdInternRoot<TBase : Any> : RdReactiveBase(), IInternRoot<TBase> {
    /** Values this end interned; the value at index n has id 2n. */
    private val own = ArrayList<Any>()
    /** Values the other end interned, by their (odd) id as this end sees it. */
    private val other = ConcurrentHashMap<Int, Any>()
    private val ids = ConcurrentHashMap<Any, InternId>()

    override fun tryGetInterned(value: TBase): InternId = ids[value] ?: InternId.invalid

    override fun intern(value: TBase): InternId {
        ids[value]?.let { return it }
        if (!isBound) return InternId.invalid
        val id: InternId
        synchronized(own) {
            ids[value]?.let { return it }
            id = InternId(own.size * 2)
            own.add(value)
            ids[value] = id
        }
        sendToWire { b ->
            b.writeInt(id.value)
            serializationContext.serializers.writePolymorphic(serializationContext, b, value)
        }
        return id
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : TBase> unIntern(id: InternId): T {
        val v = if (id.isLocal) synchronized(own) { own.getOrNull(id.value / 2) } else other[id.value]
        return (v ?: throw IllegalStateException("No interned value with id ${id.value} in $location")) as T
    }

    override fun remove(value: TBase) {
        ids.remove(value)
    }

    override fun onWireReceived(buffer: AbstractBuffer) {
        val id = buffer.readInt() xor 1
        val value: Any = serializationContext.serializers.readPolymorphic(serializationContext, buffer)
        other[id] = value
        ids.putIfAbsent(value, InternId(id))
    }

    override fun deepClone(): RdInternRoot<TBase> = RdInternRoot()

    override fun print(printer: PrettyPrinter) = printer.print("RdInternRoot")
}
