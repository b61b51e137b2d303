// Stand-in for the rd library's IViewableSet: a set whose adds and removes are delivered to handlers; advising first replays the items.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IViewableSet<T : Any> : Set<T>, ISource<IViewableSet.Event<T>> {
    class Event<T>(val kind: AddRemove, val value: T) { override fun toString() = "$kind $value" }

    val change: ISource<Event<T>>

    override fun advise(lifetime: Lifetime, handler: (Event<T>) -> Unit) {
        if (!lifetime.isAlive) return
        change.advise(lifetime, handler)
        for (v in toList()) handler(Event(AddRemove.Add, v))
    }
}
