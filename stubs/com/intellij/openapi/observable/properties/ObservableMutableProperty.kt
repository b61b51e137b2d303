// Stand-in for the IDE platform's ObservableMutableProperty.
package com.intellij.openapi.observable.properties

interface ObservableMutableProperty<T> : ObservableProperty<T> {
  fun set(value: T)

  /** Lets a Kotlin property delegate to this one. */
  operator fun getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>): T = get()

  operator fun setValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>, value: T) = set(value)
}
