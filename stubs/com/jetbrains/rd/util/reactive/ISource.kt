// Stand-in for the rd library's ISource: something that delivers values to handlers for as long as their lifetime lives.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface ISource<out T> {
    fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}
