// Stand-in for the rd library's IPropertyView: a value with a change source; advising delivers the current value first.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IPropertyView<out T> : ISource<T> {
    val value: T
    val change: ISource<T>

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        if (!lifetime.isAlive) return
        change.advise(lifetime, handler)
        handler(value)
    }
}
