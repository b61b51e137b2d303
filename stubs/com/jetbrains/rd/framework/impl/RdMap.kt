// Stand-in for the rd library's RdMap: a viewable map kept equal on both ends; each put and remove is sent as an operation.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IIdentities
import com.jetbrains.rd.framework.IRdBindable
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.Polymorphic
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdReactiveBase
import com.jetbrains.rd.framework.base.bindPolymorphic
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.identifyPolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

class RdMap<K : Any, V : Any> private constructor(
    val keySerializer: ISerializer<K>,
    val valueSerializer: ISerializer<V>,
    private val local: ViewableMap<K, V>
) : RdReactiveBase(), IMutableViewableMap<K, V>, Map<K, V> by local {

    constructor(keySerializer: ISerializer<K> = Polymorphic(), valueSerializer: ISerializer<V> = Polymorphic()) :
        this(keySerializer, valueSerializer, ViewableMap())

    companion object {
        private const val PUT = 0
        private const val REMOVE = 1

        fun <K : Any, V : Any> read(ctx: SerializationCtx, buffer: AbstractBuffer, keySerializer: ISerializer<K>, valueSerializer: ISerializer<V>): RdMap<K, V> {
            val id = RdId.read(buffer)
            val map = ViewableMap<K, V>()
            repeat(buffer.readInt()) { map[keySerializer.read(ctx, buffer)] = valueSerializer.read(ctx, buffer) }
            return RdMap(keySerializer, valueSerializer, map).withId(id)
        }

        fun <K : Any, V : Any> write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMap<K, V>) {
            value.rdid.write(buffer)
            val entries = value.local.entries.toList()
            buffer.writeInt(entries.size)
            for ((k, v) in entries) { value.keySerializer.write(ctx, buffer, k); value.valueSerializer.write(ctx, buffer, v) }
        }
    }

    @Volatile
    private var pendingSend = false
    private val valueLifetimes = HashMap<K, LifetimeDefinition>()

    override val change: ISource<IViewableMap.Event<K, V>> get() = local.change
    override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) = local.advise(lifetime, handler)

    private fun attach(key: K, value: V) {
        if (!isBound) return
        identifyValue(value)
        val def = bindLifetime.createNested()
        synchronized(valueLifetimes) { valueLifetimes.put(key, def) }?.terminate()
        value.bindPolymorphic(def, this, "[$key]")
    }

    private fun detach(key: K) {
        synchronized(valueLifetimes) { valueLifetimes.remove(key) }?.terminate()
    }

    /**
     * Sends a plain PUT with no version and waits for no acknowledgement. The library's RdMap
     * versions each change on the master side and holds it until the other side acknowledges it.
     */
    override fun put(key: K, value: V): V? {
        if (local[key] == value) return value
        identifyValue(value)
        if (isBound) sendToWire { b ->
            b.writeInt(PUT)
            keySerializer.write(serializationContext, b, key)
            valueSerializer.write(serializationContext, b, value)
        } else pendingSend = true
        val old = local.put(key, value)
        attach(key, value)
        return old
    }

    override fun remove(key: K): V? {
        if (!local.containsKey(key)) return null
        if (isBound) sendToWire { b -> b.writeInt(REMOVE); keySerializer.write(serializationContext, b, key) }
        detach(key)
        return local.remove(key)
    }

    override fun putAll(from: Map<out K, V>) { for ((k, v) in from) put(k, v) }
    override fun clear() { for (k in local.keys.toList()) remove(k) }
    override val keys: MutableSet<K> get() = local.keys
    override val values: MutableCollection<V> get() = local.values
    override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = local.entries

    override fun identify(identities: IIdentities, id: RdId) {
        super.identify(identities, id)
        for (v in local.values) if (!(v is IRdBindable && !v.rdid.isNull)) v.identifyPolymorphic(identities, identities.next(rdid))
    }

    override fun init(lifetime: Lifetime) {
        super.init(lifetime)
        val send = pendingSend
        pendingSend = false
        for ((k, v) in local.entries.toList()) {
            attach(k, v)
            if (send) sendToWire { b ->
                b.writeInt(PUT)
                keySerializer.write(serializationContext, b, k)
                valueSerializer.write(serializationContext, b, v)
            }
        }
    }

    /**
     * Only PUT and REMOVE are known here. The library's map also has an acknowledgement operation,
     * which this stub would reject as unknown.
     */
    override fun onWireReceived(buffer: AbstractBuffer) {
        when (val op = buffer.readInt()) {
            PUT -> {
                val k = keySerializer.read(serializationContext, buffer)
                val v = valueSerializer.read(serializationContext, buffer)
                local[k] = v
                attach(k, v)
            }
            REMOVE -> {
                val k = keySerializer.read(serializationContext, buffer)
                detach(k)
                local.remove(k)
            }
            else -> throw IllegalStateException("Unknown map operation $op")
        }
    }

    override fun deepClone(): RdMap<K, V> =
        RdMap(keySerializer, valueSerializer, ViewableMap<K, V>().also { m -> for ((k, v) in local) m[k] = v.deepClonePolymorphic() })

    override fun print(printer: PrettyPrinter) {
        printer.print("RdMap ")
        LinkedHashMap(local).entries.map { "${it.key} => ${it.value}" }.print(printer)
    }

    override fun toString(): String = local.toString()
    override fun equals(other: Any?): Boolean = this === other
    override fun hashCode(): Int = System.identityHashCode(this)
}
