// Stand-in for the rd library's IViewableMap: a map whose changes are delivered to handlers; advising first replays the entries as adds.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IViewableMap<K : Any, V : Any> : Map<K, V>, ISource<IViewableMap.Event<K, V>> {
    sealed class Event<K, V>(val key: K) {
        class Add<K, V>(key: K, val newValue: V) : Event<K, V>(key) { override fun toString() = "Add $key:$newValue" }
        class Remove<K, V>(key: K, val oldValue: V) : Event<K, V>(key) { override fun toString() = "Remove $key:$oldValue" }
        class Update<K, V>(key: K, val oldValue: V, val newValue: V) : Event<K, V>(key) { override fun toString() = "Update $key:$oldValue->$newValue" }

        val newValueOpt: V? get() = when (this) { is Add -> newValue; is Update -> newValue; is Remove -> null }
    }

    val change: ISource<Event<K, V>>

    override fun advise(lifetime: Lifetime, handler: (Event<K, V>) -> Unit) {
        if (!lifetime.isAlive) return
        change.advise(lifetime, handler)
        for ((k, v) in entries.toList()) handler(Event.Add(k, v))
    }
}
