// Stand-in for the IDE platform's property base: holds a value, computed on first read, and tells listeners about changes.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList

open class SimpleProperty<T>(private val initial: () -> T) : ObservableMutableProperty<T> {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()
  private var initialized = false
  private var value: T? = null

  @Synchronized
  override fun get(): T {
    if (!initialized) {
      value = initial()
      initialized = true
    }
    @Suppress("UNCHECKED_CAST")
    return value as T
  }

  override fun set(value: T) {
    val changed = synchronized(this) {
      val old = if (initialized) this.value else null
      this.value = value
      initialized = true
      old != value
    }
    if (changed) listeners.forEach { it(value) }
  }

  override fun afterChange(listener: (T) -> Unit) {
    listeners.add(listener)
  }
}
