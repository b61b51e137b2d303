// Stand-in for the rd library's LifetimeDefinition: the owning side of a Lifetime, which can end it.
package com.jetbrains.rd.util.lifetime

class LifetimeDefinition internal constructor(eternal: Boolean) : Lifetime(eternal) {
    constructor() : this(false)

    /** Ends the lifetime; returns false if it had already ended (or is eternal). */
    fun terminate(): Boolean = doTerminate()

    companion object {
        /** A definition that has already ended. */
        val Terminated: LifetimeDefinition = LifetimeDefinition().also { it.terminate() }
    }
}
