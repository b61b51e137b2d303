// Stand-in for the rd library's lifetime helper functions.
package com.jetbrains.rd.util.lifetime

import java.util.concurrent.CancellationException

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val Lifetime.isAlive: Boolean get() = this.isAlive

val Lifetime.isNotAlive: Boolean get() = !this.isAlive

fun Lifetime.throwIfNotAlive() {
    if (!isAlive) throw CancellationException("Lifetime is not alive")
}

fun Lifetime.intersect(other: Lifetime): LifetimeDefinition = Lifetime.intersect(this, other)

inline fun <T> Lifetime.usingNested(action: (LifetimeDefinition) -> T): T {
    val def = createNested()
    try {
        return action(def)
    } finally {
        def.terminate()
    }
}
