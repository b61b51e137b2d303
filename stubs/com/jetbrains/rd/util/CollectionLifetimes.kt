// Stand-in for the rd library's lifetime-bound collection helpers.
@file:JvmName("CollectionLifetimesKt")

package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Adds the value, which must not be there yet, for as long as the lifetime lives. */
fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  lifetime.executeIfAlive {
    require(!contains(value)) { "Value is already in the collection: $value" }
    add(value)
    lifetime.onTermination { remove(value) }
  }
}
