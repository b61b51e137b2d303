// Stand-in for the IDE platform's ObservableProperty.
package com.intellij.openapi.observable.properties

interface ObservableProperty<T> {
  fun get(): T

  fun afterChange(listener: (T) -> Unit)
}
