// Stand-in for the IDE platform's UI builder Row: cells laid out left to right.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.gridLayout.VerticalGaps
import com.intellij.ui.layout.ComponentPredicate
import java.awt.event.ActionEvent
import javax.swing.ComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.ListCellRenderer

interface Row {
  fun <T : JComponent> cell(component: T): Cell<T>

  fun cell()

  /** A reserved cell holding an empty panel; setting the component puts it into that panel. */
  fun placeholder(): Placeholder {
    val holder = javax.swing.JPanel(java.awt.BorderLayout())
    val cell = cell(holder)
    return object : Placeholder {
      override var component: JComponent? = null
        set(value) {
          field = value
          holder.removeAll()
          if (value != null) holder.add(value, java.awt.BorderLayout.CENTER)
          holder.revalidate()
        }

      override fun horizontalAlign(horizontalAlign: com.intellij.ui.dsl.gridLayout.HorizontalAlign): Placeholder {
        cell.horizontalAlign(horizontalAlign)
        return this
      }
    }
  }

  fun <T : JComponent> scrollCell(component: T): Cell<T>

  /** A radio button; inside a buttons group it joins the group with the value it stands for. */
  fun radioButton(text: String, value: Any? = null): Cell<com.intellij.ui.components.JBRadioButton> {
    val button = com.intellij.ui.components.JBRadioButton(text)
    ButtonsGroup.current()?.add(button, value)
    return cell(button)
  }

  /** A text whose links run the action. */
  fun text(text: String, maxLineLength: Int = 0, action: HyperlinkEventAction): Cell<JEditorPane> {
    val cell = text(text, maxLineLength)
    // The pane is not styled as a gray comment, so comments built on it look like plain text,
    // unlike the platform's.
    cell.component.addHyperlinkListener { if (it.eventType == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) action.hyperlinkActivated(it) }
    return cell
  }

  /** A gray comment whose links run the action. */
  fun comment(comment: String, maxLineLength: Int = 0, action: HyperlinkEventAction): Cell<JEditorPane> =
    text(comment, maxLineLength, action)

  fun label(text: String): Cell<JLabel>

  /** A gray comment at the end of the row. */
  fun comment(comment: String): Cell<JLabel> = label(comment)

  fun text(text: String, maxLineLength: Int = 0): Cell<JEditorPane>

  fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink>

  fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton>

  fun actionButton(action: AnAction, actionPlace: String = "UiDsl"): Cell<JButton>

  fun icon(icon: Icon): Cell<JLabel>

  fun textField(): Cell<JBTextField>

  fun intTextField(range: IntRange? = null, keyboardStep: Int? = null): Cell<JBTextField>

  fun textArea(): Cell<JBTextArea>

  fun checkBox(text: String): Cell<JBCheckBox>

  fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>>

  /** A combo box offering the items. */
  fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T>? = null): Cell<ComboBox<T>> {
    val model = javax.swing.DefaultComboBoxModel<T>()
    for (item in items) model.addElement(item)
    @Suppress("UNCHECKED_CAST")
    return comboBox(model, renderer as ListCellRenderer<in T?>?)
  }

  fun panel(init: Panel.() -> Unit): Panel

  fun layout(rowLayout: RowLayout): Row

  fun topGap(topGap: TopGap): Row

  fun bottomGap(bottomGap: BottomGap): Row

  fun customize(customRowGaps: VerticalGaps): Row

  fun resizableRow(): Row

  fun visibleIf(predicate: ComponentPredicate): Row

  fun enabledIf(predicate: ComponentPredicate): Row

  fun visible(isVisible: Boolean): Row

  fun enabled(isEnabled: Boolean): Row
}
