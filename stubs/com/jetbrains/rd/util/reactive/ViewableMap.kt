// Stand-in for the rd library's ViewableMap: a map (in insertion order) that fires an event for each add, update and remove.
package com.jetbrains.rd.util.reactive

open class ViewableMap<K : Any, V : Any>(private val storage: MutableMap<K, V> = LinkedHashMap()) : IMutableViewableMap<K, V>, Map<K, V> by storage {
    private val changeSignal = Signal<IViewableMap.Event<K, V>>()
    override val change: ISource<IViewableMap.Event<K, V>> get() = changeSignal

    override fun put(key: K, value: V): V? {
        val old = storage.put(key, value)
        if (old == null) changeSignal.fire(IViewableMap.Event.Add(key, value))
        else if (old != value) changeSignal.fire(IViewableMap.Event.Update(key, old, value))
        return old
    }
    override fun remove(key: K): V? {
        val old = storage.remove(key) ?: return null
        changeSignal.fire(IViewableMap.Event.Remove(key, old))
        return old
    }
    override fun putAll(from: Map<out K, V>) { for ((k, v) in from) put(k, v) }
    override fun clear() { for (k in storage.keys.toList()) remove(k) }

    override val keys: MutableSet<K> get() = LinkedHashSet(storage.keys)
    override val values: MutableCollection<V> get() = ArrayList(storage.values)
    override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = LinkedHashMap(storage).entries
    override fun toString(): String = storage.toString()
    override fun equals(other: Any?): Boolean = storage == other
    override fun hashCode(): Int = storage.hashCode()
}
