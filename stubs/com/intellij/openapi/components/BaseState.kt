// Stand-in for the IDE platform's BaseState: a persisted state object whose properties are declared by delegates.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BaseState {
  private var modificationCount = 0L

  fun getModificationCount(): Long = modificationCount

  protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = property(defaultValue)

  protected fun <E> list(): ReadWriteProperty<BaseState, MutableList<E>> = property(mutableListOf())

  protected fun <T> property(defaultValue: T): ReadWriteProperty<BaseState, T> = object : ReadWriteProperty<BaseState, T> {
    private var value = defaultValue

    override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      if (this.value != value) {
        this.value = value
        thisRef.modificationCount++
      }
    }
  }
}
