// Stand-in for the IDE platform's UI builder ButtonsGroup: the radio buttons made inside it, bound to one value.
@file:JvmName("ButtonsGroupKt")

package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import javax.swing.ButtonGroup
import javax.swing.JRadioButton
import kotlin.reflect.KMutableProperty0

class ButtonsGroup internal constructor() {
  internal val buttonGroup = ButtonGroup()
  internal val buttons = mutableListOf<Pair<JRadioButton, Any?>>()

  internal fun add(button: JRadioButton, value: Any?) {
    buttonGroup.add(button)
    buttons.add(button to value)
  }

  internal companion object {
    private val current = ThreadLocal<ArrayDeque<ButtonsGroup>>()

    /** The group whose rows are being built on this thread, if any. */
    fun current(): ButtonsGroup? = current.get()?.lastOrNull()

    fun <R> building(group: ButtonsGroup, block: () -> R): R {
      val stack = current.get() ?: ArrayDeque<ButtonsGroup>().also { current.set(it) }
      stack.addLast(group)
      try {
        return block()
      }
      finally {
        stack.removeLast()
      }
    }
  }
}

/** Selects the button whose value the property holds; applying writes the selected button's value back. */
fun <T> ButtonsGroup.bind(prop: KMutableProperty0<T>): ButtonsGroup {
  val reset = Runnable { buttons.firstOrNull { it.second == prop.get() }?.first?.isSelected = true }
  val apply = Runnable {
    @Suppress("UNCHECKED_CAST")
    buttons.firstOrNull { it.first.isSelected }?.let { prop.set(it.second as T) }
  }
  reset.run()
  buttons.firstOrNull()?.first?.let { DialogPanel.registerBinding(it, apply, reset) }
  return this
}
