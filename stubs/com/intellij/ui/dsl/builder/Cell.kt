// Stand-in for the IDE platform's UI builder Cell: one component of a row with its placement.
package com.intellij.ui.dsl.builder

import com.intellij.ui.dsl.gridLayout.Gaps
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.JComponent

interface Cell<out T : JComponent> {
  val component: T

  fun horizontalAlign(horizontalAlign: HorizontalAlign): Cell<T>

  fun verticalAlign(verticalAlign: VerticalAlign): Cell<T>

  fun resizableColumn(): Cell<T>

  fun gap(rightGap: RightGap): Cell<T>

  fun customize(customGaps: Gaps): Cell<T>

  fun applyToComponent(task: T.() -> Unit): Cell<T>

  fun label(label: String, position: LabelPosition = LabelPosition.LEFT): Cell<T>

  fun comment(comment: String?): Cell<T>

  fun focused(): Cell<T>

  fun visibleIf(predicate: ComponentPredicate): Cell<T>

  fun enabledIf(predicate: ComponentPredicate): Cell<T>

  fun visible(isVisible: Boolean): Cell<T>

  fun enabled(isEnabled: Boolean): Cell<T>

  /** Shows the property in the component on reset (and at once) and writes the component's value into it on apply. */
  fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> {
    val field = component
    val reset = Runnable { componentSet(field, prop.get()) }
    reset.run()
    com.intellij.openapi.ui.DialogPanel.registerBinding(field, { prop.set(componentGet(field)) }, reset)
    return this
  }

  /** A check run before the panel's input is applied; it gives null when the input is fine. */
  fun validationOnApply(callback: com.intellij.ui.layout.ValidationInfoBuilder.(T) -> com.intellij.openapi.ui.ValidationInfo?): Cell<T> {
    val field = component
    com.intellij.openapi.ui.DialogPanel.registerValidationOnApply(field) { com.intellij.ui.layout.ValidationInfoBuilder(field).callback(field) }
    return this
  }

  /** An error with the message when the condition holds for the component. */
  fun errorOnApply(message: String, condition: (T) -> Boolean): Cell<T> =
    validationOnApply { if (condition(it)) error(message) else null }
}
