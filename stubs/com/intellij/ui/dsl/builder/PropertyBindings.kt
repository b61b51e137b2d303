// Stand-in for the IDE platform's UI builder bindings to properties: loaded on reset (and at once), written on apply; checks run before apply.
@file:JvmName("PropertyBindingsKt")

package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.AbstractButton
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

/** A label text that keeps the label column without showing anything. */
const val EMPTY_LABEL: String = ""

fun <T : JTextComponent> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> =
  bind({ it.text }, { c, v -> c.text = v }, prop.toMutableProperty())

/** Text that is not a number leaves the property as it is. */
fun <T : JTextComponent> Cell<T>.bindIntText(prop: KMutableProperty0<Int>): Cell<T> =
  bind({ it.text.trim().toIntOrNull() ?: prop.get() }, { c, v -> c.text = v.toString() }, prop.toMutableProperty())

@JvmName("bindTextWithBrowseButton")
fun <T : TextFieldWithBrowseButton> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> =
  bind({ it.text }, { c, v -> c.text = v }, prop.toMutableProperty())

fun <T : AbstractButton> Cell<T>.bindSelected(prop: KMutableProperty0<Boolean>): Cell<T> =
  bind({ it.isSelected }, { c, v -> c.isSelected = v }, prop.toMutableProperty())

/** Keeps the button's selection and the property equal both ways. */
fun <T : AbstractButton> Cell<T>.bindSelected(property: com.intellij.openapi.observable.properties.ObservableMutableProperty<Boolean>): Cell<T> {
  val button = component
  button.isSelected = property.get()
  button.addItemListener { if (property.get() != button.isSelected) property.set(button.isSelected) }
  property.afterChange { if (button.isSelected != it) button.isSelected = it }
  return this
}

/** Holds while the button is selected. */
val Cell<AbstractButton>.selected: ComponentPredicate
  get() {
    val button = component
    return object : ComponentPredicate() {
      override fun invoke(): Boolean = button.isSelected

      override fun addListener(listener: (Boolean) -> Unit) {
        // A ChangeListener also fires on hover and press without a change in selection, unlike the
        // platform's predicate, which follows item events.
        button.addChangeListener { listener(button.isSelected) }
      }
    }
  }
