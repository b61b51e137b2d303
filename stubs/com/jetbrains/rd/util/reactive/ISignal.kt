// Stand-in for the rd library's ISignal: a source that can be fired.
package com.jetbrains.rd.util.reactive

interface ISignal<T> : ISource<T> {
    fun fire(value: T)
}
