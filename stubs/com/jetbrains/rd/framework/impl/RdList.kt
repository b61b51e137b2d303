// Stand-in for the rd library's RdList: a viewable list kept equal on both ends; each add, update and remove is sent as an operation.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IIdentities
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
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import java.util.IdentityHashMap

class RdList<V : Any> private constructor(val valueSerializer: ISerializer<V>, private val local: ViewableList<V>) :
    RdReactiveBase(), IMutableViewableList<V>, List<V> by local {

    constructor(valueSerializer: ISerializer<V> = Polymorphic()) : this(valueSerializer, ViewableList())


    @Volatile
    private var pendingSend = false
    private val elementLifetimes = IdentityHashMap<Any, LifetimeDefinition>()

    override val change: ISource<IViewableList.Event<V>> get() = local.change

    override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<V>) -> Unit) = local.advise(lifetime, handler)

    /**
     * Each operation is sent as two ints with no version number, and nothing checks versions on
     * receipt. The library's RdList stamps every operation with an increasing version and checks
     * it when one arrives.
     */
    private fun send(op: Int, index: Int, value: V?) {
        if (!isBound) { pendingSend = true; return }
        sendToWire { b ->
            b.writeInt(op); b.writeInt(index)
            if (value != null) valueSerializer.write(serializationContext, b, value)
        }
    }

    private fun attach(value: V) {
        if (!isBound) return
        identifyValue(value)
        val def = bindLifetime.createNested()
        synchronized(elementLifetimes) { elementLifetimes[value] = def }
        value.bindPolymorphic(def, this, "[${rdid}]")
    }

    private fun detach(value: V) {
        synchronized(elementLifetimes) { elementLifetimes.remove(value) }?.terminate()
    }

    override fun add(element: V): Boolean { add(local.size, element); return true }
    override fun add(index: Int, element: V) {
        identifyValue(element)
        send(ADD, index, element)
        local.add(index, element)
        attach(element)
    }
    override fun addAll(index: Int, elements: Collection<V>): Boolean {
        var i = index
        for (e in elements) add(i++, e)
        return elements.isNotEmpty()
    }
    override fun addAll(elements: Collection<V>): Boolean = addAll(local.size, elements)
    override fun removeAt(index: Int): V {
        send(REMOVE, index, null)
        val old = local.removeAt(index)
        detach(old)
        return old
    }
    override fun remove(element: V): Boolean {
        val i = local.indexOf(element)
        if (i < 0) return false
        removeAt(i)
        return true
    }
    override fun removeAll(elements: Collection<V>): Boolean = removeMatching { it in elements }
    override fun retainAll(elements: Collection<V>): Boolean = removeMatching { it !in elements }
    private fun removeMatching(p: (V) -> Boolean): Boolean {
        var changed = false
        for (i in local.indices.reversed()) if (p(local[i])) { removeAt(i); changed = true }
        return changed
    }
    override fun clear() { for (i in local.indices.reversed()) removeAt(i) }
    override fun set(index: Int, element: V): V {
        identifyValue(element)
        send(UPDATE, index, element)
        val old = local.set(index, element)
        detach(old)
        attach(element)
        return old
    }
    override fun iterator(): MutableIterator<V> = listIterator()
    override fun listIterator(): MutableListIterator<V> = listIterator(0)
    override fun listIterator(index: Int): MutableListIterator<V> = object : MutableListIterator<V> {
        private var next = index
        private var last = -1
        override fun hasNext() = next < local.size
        override fun hasPrevious() = next > 0
        override fun next(): V { last = next; return local[next++] }
        override fun previous(): V { last = --next; return local[next] }
        override fun nextIndex() = next
        override fun previousIndex() = next - 1
        override fun add(element: V) { this@RdList.add(next++, element); last = -1 }
        override fun remove() { check(last >= 0); this@RdList.removeAt(last); if (last < next) next--; last = -1 }
        override fun set(element: V) { check(last >= 0); this@RdList[last] = element }
    }
    override fun subList(fromIndex: Int, toIndex: Int): MutableList<V> = ArrayList(local.subList(fromIndex, toIndex))

    override fun identify(identities: IIdentities, id: RdId) {
        super.identify(identities, id)
        for (v in local) if (!(v is com.jetbrains.rd.framework.IRdBindable && !v.rdid.isNull)) v.identifyPolymorphic(identities, identities.next(rdid))
    }

    override fun init(lifetime: Lifetime) {
        super.init(lifetime)
        val send = pendingSend
        pendingSend = false
        local.forEachIndexed { i, v ->
            attach(v)
            if (send) sendToWire { b -> b.writeInt(ADD); b.writeInt(i); valueSerializer.write(serializationContext, b, v) }
        }
    }

    /**
     * Every incoming operation is applied as it comes. There is no version check against local
     * changes, as the library's list does.
     */
    override fun onWireReceived(buffer: AbstractBuffer) {
        val op = buffer.readInt()
        val index = buffer.readInt()
        when (op) {
            ADD -> { val v = valueSerializer.read(serializationContext, buffer); local.add(minOf(index, local.size), v); attach(v) }
            UPDATE -> { val v = valueSerializer.read(serializationContext, buffer); val old = local.set(index, v); detach(old); attach(v) }
            REMOVE -> detach(local.removeAt(index))
            else -> throw IllegalStateException("Unknown list operation $op")
        }
    }

    override fun deepClone(): RdList<V> = RdList(valueSerializer, ViewableList(local.map { it.deepClonePolymorphic() }.toMutableList()))

    override fun print(printer: PrettyPrinter) {
        printer.print("RdList ")
        local.toList().print(printer)
    }

    override fun toString(): String = local.toString()
    override fun equals(other: Any?): Boolean = this === other
    override fun hashCode(): Int = System.identityHashCode(this)

    companion object {
        private const val ADD = 0
        private const val UPDATE = 1
        private const val REMOVE = 2

        fun <V : Any> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<V>): RdList<V> {
            val id = RdId.read(buffer)
            val items = buffer.readInt().let { n -> MutableList(n) { valueSerializer.read(ctx, buffer) } }
            return RdList(valueSerializer, ViewableList(items)).withId(id)
        }
        fun <V : Any> write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdList<V>) {
            value.rdid.write(buffer)
            val items = value.local.toList()
            buffer.writeInt(items.size)
            items.forEach { value.valueSerializer.write(ctx, buffer, it) }
        }
    }
}
