// Stand-in for the IDE platform's UI builder cell implementation.
package com.intellij.ui.dsl.builder.impl

import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.gridLayout.Gaps
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.intellij.ui.layout.ComponentPredicate
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class CellImpl<T : JComponent>(private val row: RowImpl, override val component: T) : Cell<T> {
  internal var wrapper: JComponent = component
  internal var hAlign = HorizontalAlign.LEFT
  internal var vFill = false
  internal var resizable = false
  internal var rightGap = 0
  internal var gaps = Gaps.EMPTY

  private fun relayout(): Cell<T> {
    row.place(this)
    return this
  }

  private fun rewrap(newWrapper: JComponent) {
    val old = wrapper
    val parent = old.parent
    val constraints = (parent?.layout as? java.awt.GridBagLayout)?.getConstraints(old)
    parent?.remove(old)
    wrapper = newWrapper
    if (parent != null) parent.add(newWrapper, constraints)
  }

  internal fun wrapInScroll(scroll: JComponent) = rewrap(scroll)

  override fun horizontalAlign(horizontalAlign: HorizontalAlign): Cell<T> {
    hAlign = horizontalAlign
    return relayout()
  }

  override fun verticalAlign(verticalAlign: VerticalAlign): Cell<T> {
    vFill = verticalAlign == VerticalAlign.FILL
    return relayout()
  }

  override fun resizableColumn(): Cell<T> {
    resizable = true
    return relayout()
  }

  override fun gap(rightGap: RightGap): Cell<T> {
    this.rightGap = rightGap.size
    return relayout()
  }

  override fun customize(customGaps: Gaps): Cell<T> {
    gaps = customGaps
    return relayout()
  }

  override fun applyToComponent(task: T.() -> Unit): Cell<T> {
    component.task()
    return this
  }

  override fun label(label: String, position: LabelPosition): Cell<T> {
    val panel = JPanel(BorderLayout(4, 2))
    panel.isOpaque = false
    val current = wrapper
    rewrap(panel)
    panel.add(JLabel(label), if (position == LabelPosition.TOP) BorderLayout.NORTH else BorderLayout.WEST)
    panel.add(current, BorderLayout.CENTER)
    return relayout()
  }

  override fun comment(comment: String?): Cell<T> {
    if (comment == null) return this
    val panel = JPanel(BorderLayout(0, 2))
    panel.isOpaque = false
    val current = wrapper
    rewrap(panel)
    panel.add(current, BorderLayout.CENTER)
    panel.add(JLabel(comment), BorderLayout.SOUTH)
    return relayout()
  }

  override fun focused(): Cell<T> {
    // Swing ignores this request while the component is not yet showing, unlike the platform,
    // which focuses it once the dialog opens.
    component.requestFocusInWindow()
    return this
  }

  override fun visibleIf(predicate: ComponentPredicate): Cell<T> {
    visible(predicate())
    predicate.addListener { visible(it) }
    return this
  }

  override fun enabledIf(predicate: ComponentPredicate): Cell<T> {
    enabled(predicate())
    predicate.addListener { enabled(it) }
    return this
  }

  override fun visible(isVisible: Boolean): Cell<T> {
    wrapper.isVisible = isVisible
    return this
  }

  override fun enabled(isEnabled: Boolean): Cell<T> {
    component.isEnabled = isEnabled
    return this
  }
}
