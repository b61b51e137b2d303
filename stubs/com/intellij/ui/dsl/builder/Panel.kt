// Stand-in for the IDE platform's UI builder Panel: a column of rows.
package com.intellij.ui.dsl.builder

import com.intellij.ui.dsl.gridLayout.Gaps
import com.intellij.ui.layout.ComponentPredicate
import java.awt.Color
import javax.swing.JLabel

interface Panel {
  fun row(label: String? = null, init: Row.() -> Unit): Row

  fun row(label: JLabel, init: Row.() -> Unit): Row

  fun panel(init: Panel.() -> Unit): Panel

  fun separator(title: String? = null, background: Color? = null): Row

  fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row

  fun customize(customGaps: Gaps): Panel

  /** A titled group whose content is shown while the group is expanded. */
  fun collapsibleGroup(title: String, indent: Boolean = true, init: Panel.() -> Unit): CollapsibleRow {
    var content: Panel? = null
    // The title here is a plain group title that does not fold the content when clicked, unlike
    // the platform's collapsible title.
    val row = group(title, indent) { content = panel(init) }
    return object : CollapsibleRow, Row by row {
      override var expanded: Boolean = true
        set(value) {
          field = value
          content?.visible(value)
        }
    }
  }

  /** Rows that are shown and enabled together. */
  fun rowsRange(init: Panel.() -> Unit): RowsRange {
    val nested = panel(init)
    return object : RowsRange {
      override fun visibleIf(predicate: ComponentPredicate): RowsRange {
        nested.visibleIf(predicate)
        return this
      }

      override fun enabledIf(predicate: ComponentPredicate): RowsRange {
        nested.enabledIf(predicate)
        return this
      }
    }
  }

  /** Rows whose radio buttons form one group. */
  fun buttonsGroup(title: String? = null, indent: Boolean = title != null, init: Panel.() -> Unit): ButtonsGroup {
    val group = ButtonsGroup()
    ButtonsGroup.building(group) {
      if (title != null) group(title, indent, init) else panel(init)
    }
    return group
  }

  /** The stand-in's rows put nested panels at the top of their cell, so this keeps the panel as it is. */
  fun verticalAlign(verticalAlign: com.intellij.ui.dsl.gridLayout.VerticalAlign): Panel = this

  fun visibleIf(predicate: ComponentPredicate): Panel

  fun enabledIf(predicate: ComponentPredicate): Panel

  fun visible(isVisible: Boolean): Panel

  fun enabled(isEnabled: Boolean): Panel
}
