// Stand-in for the rd library's reactive helper functions.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

fun ISignal<Unit>.fire() = fire(Unit)

fun <T> ISource<T>.adviseEternal(handler: (T) -> Unit) = advise(Lifetime.Eternal, handler)

/** Delivers the first value only, then stops listening. */
fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
    val def = lifetime.createNested()
    advise(def) { v ->
        if (def.isAlive) {
            def.terminate()
            handler(v)
        }
    }
}

/** Delivers values until the handler returns true. */
fun <T> ISource<T>.adviseUntil(lifetime: Lifetime, handler: (T) -> Boolean) {
    val def = lifetime.createNested()
    advise(def) { v -> if (def.isAlive && handler(v)) def.terminate() }
}

fun <T : Any> ISource<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) =
    advise(lifetime) { if (it != null) handler(it) }

/** Delivers each value with the one before it (null before the first). */
fun <T> ISource<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: T?, cur: T) -> Unit) {
    var prev: T? = null
    advise(lifetime) { cur ->
        val p = prev
        prev = cur
        handler(p, cur)
    }
}

fun <T : Any> IOptPropertyView<T>.valueOrDefault(default: T): T = valueOrNull ?: default

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val <T : Any> IOptPropertyView<T>.hasValue: Boolean get() = valueOrNull != null
