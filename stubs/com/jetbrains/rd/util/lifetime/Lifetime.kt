// Stand-in for the rd library's Lifetime: a scope that ends once and then runs its termination actions in reverse order.
package com.jetbrains.rd.util.lifetime

import java.io.Closeable

open class Lifetime internal constructor(private val eternal: Boolean) {
    private val actions = ArrayList<() -> Unit>()
    @Volatile
    private var terminated = false

    companion object {
        @JvmField
        val Eternal: Lifetime = LifetimeDefinition(true)
        @JvmField
        val Terminated: Lifetime = LifetimeDefinition().also { it.terminate() }
        val eternal: Lifetime get() = Eternal

        fun define(lifetime: Lifetime, action: (LifetimeDefinition) -> Unit): LifetimeDefinition {
            val def = lifetime.createNested()
            action(def)
            return def
        }

        fun intersect(vararg lifetimes: Lifetime): LifetimeDefinition {
            val def = LifetimeDefinition()
            for (lt in lifetimes) lt.onTermination { def.terminate() }
            return def
        }

        /** A lifetime that ends when [block] returns or throws. */
        inline fun <T> using(block: (Lifetime) -> T): T {
            val def = LifetimeDefinition()
            try {
                return block(def)
            } finally {
                def.terminate()
            }
        }
    }

    val isAlive: Boolean get() = !terminated
    val isEternal: Boolean get() = eternal
    val lifetime: Lifetime get() = this

    /** Runs [action] when this lifetime ends; on an ended lifetime it runs at once. */
    fun onTermination(action: () -> Unit) {
        if (!onTerminationIfAlive(action)) action()
    }

    fun onTermination(closeable: Closeable) = onTermination { closeable.close() }

    fun onTerminationIfAlive(closeable: Closeable): Boolean = onTerminationIfAlive { closeable.close() }

    fun onTerminationIfAlive(action: () -> Unit): Boolean {
        if (eternal) return true
        synchronized(actions) {
            if (terminated) return false
            actions.add(action)
            return true
        }
    }

    fun <T> executeIfAlive(action: () -> T): T? = if (isAlive) action() else null

    fun <T> bracket(opening: () -> T, terminationAction: () -> Unit): T? {
        if (!isAlive) return null
        val res = opening()
        onTermination(terminationAction)
        return res
    }

    fun createNested(): LifetimeDefinition {
        val def = LifetimeDefinition()
        val end: () -> Unit = { def.terminate() }
        if (!onTerminationIfAlive(end)) def.terminate()
        else def.onTerminationIfAlive { synchronized(actions) { actions.remove(end) } }
        return def
    }

    fun createNested(atomicAction: (LifetimeDefinition) -> Unit): LifetimeDefinition {
        val def = createNested()
        atomicAction(def)
        return def
    }

    internal fun doTerminate(): Boolean {
        if (eternal) return false
        val toRun: List<() -> Unit>
        synchronized(actions) {
            if (terminated) return false
            terminated = true
            toRun = ArrayList(actions).asReversed()
            actions.clear()
        }
        var error: Throwable? = null
        for (a in toRun) {
            try { a() } catch (t: Throwable) { if (error == null) error = t else error.addSuppressed(t) }
        }
        if (error != null) throw error
        return true
    }

    override fun toString(): String = if (eternal) "Lifetime(Eternal)" else "Lifetime(${if (terminated) "terminated" else "alive"})"
}
