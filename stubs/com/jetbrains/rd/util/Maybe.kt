// Stand-in for the rd library's Maybe: a value that may be absent (unlike null, which may be a value).
package com.jetbrains.rd.util

sealed class Maybe<out T> {
    object None : Maybe<Nothing>()
    data class Just<out T>(val value: T) : Maybe<T>()

    val hasValue: Boolean get() = this is Just
    fun orElseThrow(): T = (this as? Just)?.value ?: throw NoSuchElementException("Maybe.None")
}
