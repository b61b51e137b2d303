/*
 * Renders each welcome-screen tab as a list cell, using the tabToGroup map to compare neighbouring
 * rows. It adds a titled separator above a tab that starts a new group and a bottom line below a
 * tab whose next row is in another group. Each call builds a fresh panel around the tab's own key
 * component.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.openapi.wm.WelcomeScreenTab
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component
import javax.swing.CellRendererPane
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer
import org.jetbrains.annotations.Nls

internal class MyCellRenderer(private val tabToGroup: Map<WelcomeScreenTab, @Nls(capitalization = Nls.Capitalization.Title) String>)
  : CellRendererPane(), ListCellRenderer<WelcomeScreenTab> {
  /**
   * Uses the theme's group separator color when one is defined, and otherwise a light or dark
   * gray. Separators and bottom lines share it.
   */
  private val borderColor: JBColor = JBColor.namedColor("Group.separatorColor", JBColor(Gray.xCD, Gray.x51))

  override fun getListCellRendererComponent(
    list: JList<out WelcomeScreenTab>,
    value: WelcomeScreenTab,
    index: Int,
    isSelected: Boolean,
    cellHasFocus: Boolean
  ): Component {
    // colors are always computed as if the list had focus
    val focused = true
    val panel = BorderLayoutPanel()
    val titleToDraw = getTitleToDraw(value, list, index)
    if (titleToDraw != null) {
      panel.addToTop(separator(titleToDraw))
    }
    val component = value.getKeyComponent(list).also {
      it.border = JBUI.Borders.empty(8, 16)
    }
    val wrapper = JBUI.Panels.simplePanel(component).also {
      UIUtil.setBackgroundRecursively(it, if (isSelected) UIUtil.getListSelectionBackground(focused) else WelcomeScreenUIManager.getMainTabListBackground())
      UIUtil.setForegroundRecursively(it, UIUtil.getListForeground(isSelected, focused))
    }
    panel.addToBottom(wrapper)
    if (shouldDrawBottomLine(value, list, index)) {
      panel.border = JBUI.Borders.compound(
        JBUI.Borders.emptyBottom(7),
        JBUI.Borders.customLineBottom(borderColor),
        JBUI.Borders.emptyBottom(7)
      )
    }
    return panel
  }

  private fun getTitleToDraw(value: WelcomeScreenTab, list: JList<out WelcomeScreenTab>, index: Int): @Nls(capitalization = Nls.Capitalization.Title) String? {
    // An ungrouped tab never gets a title, and neither does the first row. Otherwise a title shows
    // when the previous row is null, ungrouped or in another group. E.g. with groups A, A, B, rows
    // 0 and 1 get none and row 2 gets B.
    val title = tabToGroup[value] ?: return null
    if (index == 0) return null
    val prevValue = list.model.getElementAt(index - 1) ?: return title
    val prevTitle = tabToGroup[prevValue] ?: return title
    return if (title != prevTitle) title else null
  }

  private fun shouldDrawBottomLine(value: WelcomeScreenTab, list: JList<out WelcomeScreenTab>, index: Int): Boolean {
    val model = list.model
    // The last row and the first row never get a bottom line. A middle row gets one when the next
    // row's group differs, including a change to or from no group.
    if (model.size == index + 1) return false
    if (index == 0) return false
    val thisTitle = tabToGroup[value]
    val nextTitle = tabToGroup[list.model.getElementAt(index + 1)]
    return thisTitle != nextTitle
  }

  private fun separator(text: @Nls(capitalization = Nls.Capitalization.Title) String): JComponent {
    return BorderLayoutPanel().also {
      // Padding above the line keeps space between the previous cell and the separator.
      it.border = JBUI.Borders.compound(JBUI.Borders.emptyTop(7), JBUI.Borders.customLineTop(borderColor))
      it.addToLeft(JLabel(text).apply {
        foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
        border = JBUI.Borders.empty(7, 16, 7, 0)
      })
    }
  }
}
