// Stand-in for the rd library's SequentialLifetimes: hands out one nested lifetime at a time, ending the previous one.
package com.jetbrains.rd.util.lifetime

class SequentialLifetimes(private val parent: Lifetime) {
    private var current: LifetimeDefinition = LifetimeDefinition().also { it.terminate() }

    fun next(): LifetimeDefinition {
        val def = parent.createNested()
        val prev: LifetimeDefinition
        synchronized(this) { prev = current; current = def }
        prev.terminate()
        return def
    }

    fun terminateCurrent() {
        val prev = synchronized(this) { current }
        prev.terminate()
    }

    val isTerminated: Boolean get() = synchronized(this) { !current.isAlive }
}
