// Stand-in for the rd library's Signal: fires each value to the handlers whose lifetimes are alive.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

open class Signal<T> : IAsyncSignal<T> {
    private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

    override fun fire(value: T) {
        for (h in handlers) h(value)
    }

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        if (!lifetime.isAlive) return
        // a wrapper keeps removal exact when the same handler is advised twice
        val entry: (T) -> Unit = { handler(it) }
        handlers.add(entry)
        lifetime.onTermination { handlers.remove(entry) }
    }

    val hasSubscribers: Boolean get() = handlers.isNotEmpty()
}
