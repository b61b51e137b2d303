// Stand-in for the rd library's IOptPropertyView: a property that may have no value yet; advising delivers a present value first.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IOptPropertyView<out T : Any> : ISource<T> {
    val valueOrNull: T?
    val change: ISource<T>
    val hasValue: Boolean get() = valueOrNull != null
    val valueOrThrow: T get() = valueOrNull ?: throw IllegalStateException("Property has no value")

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        if (!lifetime.isAlive) return
        change.advise(lifetime, handler)
        valueOrNull?.let(handler)
    }
}
