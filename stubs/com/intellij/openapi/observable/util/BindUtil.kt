// Stand-in for the IDE platform's property storage bindings: a property that keeps its value in the application's stored properties.
@file:JvmName("BindUtil")

package com.intellij.openapi.observable.util

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.observable.properties.ObservableMutableProperty

/** Takes the stored value under the name, if any, and stores each later change. */
fun <P : ObservableMutableProperty<Boolean>> P.bindBooleanStorage(propertyName: String): P {
  val properties = PropertiesComponent.getInstance()
  if (properties.isValueSet(propertyName)) set(properties.getBoolean(propertyName))
  afterChange { properties.setValue(propertyName, it) }
  return this
}
