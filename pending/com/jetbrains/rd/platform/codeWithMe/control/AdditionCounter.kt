/*
 * Shows how many users exceed the first five in the pane's user manager, and hides itself
 * otherwise. While the mouse is over it, the icon becomes a layered one with a hover circle.
 * updateCounter sets the text on the shared text icon, and updateIcon then picks which icon to
 * show.
 */
package com.jetbrains.rd.platform.codeWithMe.control

import com.intellij.ui.LayeredIcon
import com.jetbrains.rd.platform.codeWithMe.control.icons.CircleFactories
import com.jetbrains.rd.platform.codeWithMe.control.icons.TextIcon
import java.awt.Font
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JLabel

class AdditionCounter(private val circlesPane: CWMCirclesPane) : JLabel() {

  private val hoverIcon = CircleFactories.createHoverIcon()

  /**
   * Size and font are given as lambdas that read this label's font, and getFont always pins that
   * font to CWMDrawingData.iconFont.
   */
  private val symbolIcon = TextIcon(
    { font.size.toFloat() },
    { font },
    "",
    null,
    { CircleFactories.createCircleIcon() })

  /**
   * This reuses the same symbolIcon instance, so text set in updateCounter shows in both the
   * hovered and the plain state.
   */
  private val hoveredIcon = LayeredIcon(2).also {
    it.setIcon(hoverIcon, 0, 0)
    it.setIcon(symbolIcon, 1, 0)
  }

  private var hovered = false

  init {
    this.icon = symbolIcon
    isOpaque = false

    this.addMouseListener(object : MouseAdapter() {
      override fun mouseEntered(e: MouseEvent) {
        hovered = true
        updateIcon()
      }

      override fun mouseExited(e: MouseEvent) {
        hovered = false
        updateIcon()
      }
    })
  }

  /**
   * With no user manager, or with five users or fewer, the label hides and keeps its old text.
   * With eight users, the text is made for 3.
   */
  fun updateCounter() {
    val users = circlesPane.userManager?.users ?: run {
      isVisible = false
      return
    }
    val count = users.size
    isVisible = if (count > 5) {
      symbolIcon.text = CircleFactories.createMoreUsersIconText(count - 5)
      updateIcon()
      true
    }
    else {
      false
    }
  }

  fun updateIcon() {
    this.icon = if (hovered) hoveredIcon else symbolIcon
  }

  override fun getFont(): Font {
    return CWMDrawingData.iconFont
  }

}
