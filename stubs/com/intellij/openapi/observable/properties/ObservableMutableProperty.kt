// Stand-in for the IDE platform's ObservableMutableProperty.
package com.intellij.openapi.observable.properties

interface ObservableMutableProperty<T> : ObservableProperty<T> {
  fun set(value: T)
}
