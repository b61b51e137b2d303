// Stand-in for the IDE platform's UI builder row implementation: cells in one GridBagLayout line.
package com.intellij.ui.dsl.builder.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.dsl.gridLayout.VerticalGaps
import com.intellij.ui.layout.ComponentPredicate
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.ActionEvent
import javax.swing.BorderFactory
import javax.swing.ComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ListCellRenderer

class RowImpl(private val parent: PanelImpl) : Row {
  val component = JPanel(GridBagLayout())
  private val cells = ArrayList<CellImpl<*>>()
  private var column = 0

  init {
    component.isOpaque = false
  }

  internal fun place(cell: CellImpl<*>) {
    val c = GridBagConstraints()
    c.gridx = column++
    c.gridy = 0
    c.anchor = GridBagConstraints.WEST
    c.insets = Insets(cell.gaps.top, cell.gaps.left, cell.gaps.bottom, cell.gaps.right + cell.rightGap)
    c.weightx = if (cell.resizable) 1.0 else 0.0
    c.fill = when (cell.hAlign) {
      HorizontalAlign.FILL -> if (cell.vFill) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL
      else -> if (cell.vFill) GridBagConstraints.VERTICAL else GridBagConstraints.NONE
    }
    if (cell.vFill) c.weighty = 1.0
    if (cell.hAlign == HorizontalAlign.RIGHT) c.anchor = GridBagConstraints.EAST
    if (cell.hAlign == HorizontalAlign.CENTER) c.anchor = GridBagConstraints.CENTER
    val layout = component.layout as GridBagLayout
    if (cell.wrapper.parent == component) layout.setConstraints(cell.wrapper, c.also { it.gridx = cells.indexOf(cell) })
    else component.add(cell.wrapper, c)
    component.revalidate()
  }

  private fun <T : JComponent> add(component: T): CellImpl<T> {
    val cell = CellImpl(this, component)
    cells.add(cell)
    place(cell)
    return cell
  }

  override fun <T : JComponent> cell(component: T): Cell<T> = add(component)

  override fun cell() {
    add(JLabel())
  }

  override fun <T : JComponent> scrollCell(component: T): Cell<T> {
    val cell = add(component)
    cell.wrapInScroll(JBScrollPane(component))
    return cell
  }

  override fun label(text: String): Cell<JLabel> = add(JLabel(text))

  /**
   * maxLineLength is ignored here, while the platform wraps the text at that length.
   */
  override fun text(text: String, maxLineLength: Int): Cell<JEditorPane> {
    val pane = JEditorPane("text/html", text)
    pane.isEditable = false
    pane.isOpaque = false
    return add(pane)
  }

  override fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink> = add(ActionLink(text) { action(it) })

  override fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton> {
    val button = JButton(text)
    button.addActionListener { actionListener(it) }
    return add(button)
  }

  override fun actionButton(action: AnAction, actionPlace: String): Cell<JButton> {
    val presentation = action.templatePresentation
    val button = JButton(presentation.icon)
    button.toolTipText = presentation.text
    button.addActionListener { action.actionPerformed(AnActionEvent.createFromAnAction(action, null, actionPlace, com.intellij.openapi.actionSystem.DataContext.EMPTY_CONTEXT)) }
    return add(button)
  }

  override fun icon(icon: Icon): Cell<JLabel> = add(JLabel(icon))

  override fun textField(): Cell<JBTextField> = add(JBTextField())

  /**
   * range and keyboardStep are ignored here, so any text is accepted. The platform's field rejects
   * input that is not a whole number in the range.
   */
  override fun intTextField(range: IntRange?, keyboardStep: Int?): Cell<JBTextField> = add(JBTextField())

  override fun textArea(): Cell<JBTextArea> = add(JBTextArea())

  override fun checkBox(text: String): Cell<JBCheckBox> = add(JBCheckBox(text))

  override fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T?>?): Cell<ComboBox<T>> {
    val box = ComboBox(model)
    if (renderer != null) {
      @Suppress("UNCHECKED_CAST")
      box.renderer = renderer as ListCellRenderer<in T>
    }
    return add(box)
  }

  override fun panel(init: Panel.() -> Unit): Panel {
    val nested = PanelImpl()
    nested.init()
    add(nested.component).horizontalAlign(HorizontalAlign.FILL).resizableColumn()
    return nested
  }

  /**
   * The row layout is ignored here, while the platform aligns the row's cells by it.
   */
  override fun layout(rowLayout: RowLayout): Row = this

  override fun topGap(topGap: TopGap): Row {
    val border = component.border?.getBorderInsets(component) ?: Insets(0, 0, 0, 0)
    component.border = BorderFactory.createEmptyBorder(topGap.size, 0, border.bottom, 0)
    return this
  }

  override fun bottomGap(bottomGap: BottomGap): Row {
    val border = component.border?.getBorderInsets(component) ?: Insets(0, 0, 0, 0)
    component.border = BorderFactory.createEmptyBorder(border.top, 0, bottomGap.size, 0)
    return this
  }

  override fun customize(customRowGaps: VerticalGaps): Row {
    component.border = BorderFactory.createEmptyBorder(customRowGaps.top, 0, customRowGaps.bottom, 0)
    return this
  }

  override fun resizableRow(): Row {
    parent.makeResizable(this)
    return this
  }

  override fun visibleIf(predicate: ComponentPredicate): Row {
    component.isVisible = predicate()
    predicate.addListener { component.isVisible = it }
    return this
  }

  override fun enabledIf(predicate: ComponentPredicate): Row {
    enabled(predicate())
    predicate.addListener { enabled(it) }
    return this
  }

  override fun visible(isVisible: Boolean): Row {
    component.isVisible = isVisible
    return this
  }

  override fun enabled(isEnabled: Boolean): Row {
    cells.forEach { it.enabled(isEnabled) }
    return this
  }
}
