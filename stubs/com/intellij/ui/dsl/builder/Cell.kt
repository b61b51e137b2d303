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
}
