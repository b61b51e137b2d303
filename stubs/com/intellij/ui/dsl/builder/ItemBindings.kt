// Stand-in for the IDE platform's UI builder item and check box bindings (read at once, written on each change).
@file:JvmName("ItemBindingsKt")

package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ComboBox
import javax.swing.AbstractButton

/** The combo box shows the getter's item and hands each newly chosen item to the setter. */
@Suppress("UNCHECKED_CAST")
fun <T, C : ComboBox<T>> Cell<C>.bindItem(getter: () -> T?, setter: (T?) -> Unit): Cell<C> {
  val box = component
  box.selectedItem = getter()
  // Every selection is written at once, unlike the platform, where bindings write only when the
  // panel is applied.
  box.addActionListener { setter(box.selectedItem as T?) }
  return this
}

/** The check box shows the getter's value and hands each change to the setter. */
fun <T : AbstractButton> Cell<T>.bindSelected(getter: () -> Boolean, setter: (Boolean) -> Unit): Cell<T> {
  val button = component
  button.isSelected = getter()
  button.addItemListener { setter(button.isSelected) }
  return this
}
