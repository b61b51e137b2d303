// Stand-in for the IDE platform's map2Array collection helper.
@file:JvmName("Map2Array")

package com.intellij.util.containers

inline fun <T, reified R> Array<out T>.map2Array(transform: (T) -> R): Array<R> = Array(size) { i -> transform(this[i]) }

inline fun <T, reified R> Collection<T>.map2Array(transform: (T) -> R): Array<R> {
  val iterator = iterator()
  return Array(size) { transform(iterator.next()) }
}
