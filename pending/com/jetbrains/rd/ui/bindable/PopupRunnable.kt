/*
 * Shows the popup held by a PopupLoadState, placing it according to the type of the control
 * model's current context value. Focus-center and window-center contexts use the matching popup
 * methods. Component contexts ask BeContextProvider for a point, while mouse and screen-point
 * contexts need a focused component or window as owner. Each of these falls back to another
 * placement when its input is missing.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.WindowManagerEx
import com.jetbrains.ide.model.uiautomation.BeComponentPopupContext
import com.jetbrains.ide.model.uiautomation.BeFocusCenterPopupContext
import com.jetbrains.ide.model.uiautomation.BeMousePositionPopupContext
import com.jetbrains.ide.model.uiautomation.BeScreenPointPopupContext
import com.jetbrains.ide.model.uiautomation.BeWindowCenterPopupContext
import com.jetbrains.rd.ui.bindable.views.contextProviders.BeContextProvider
import java.awt.MouseInfo
import java.awt.Point

internal class PopupRunnable(private val owner: PopupLoadState, private val dataContext: DataContext) : Runnable {

  override fun run() {
    // A popup disposed before this runs is never shown.
    if (owner.popup.isDisposed) return
    val context = owner.control.model.context.valueOrNull

    // Owner component for placements given in screen coordinates
    val root = WindowManagerEx.getInstanceEx().getFocusedComponent((null as Project?))
                 ?: WindowManagerEx.getInstanceEx().mostRecentFocusedWindow

    when (context) {
      is BeFocusCenterPopupContext -> {
        owner.popup.showInFocusCenter()
      }
      is BeWindowCenterPopupContext -> {
        owner.popup.showCenteredInCurrentWindow(owner.control.project)
      }
      is BeComponentPopupContext -> {
        // The content's preferred size is passed for placement; a null result falls back to window
        // centering.
        val pos = BeContextProvider.getContextFromPoint(owner.control.project, context, owner.popup.content.preferredSize)
        if (pos != null) {
          owner.popup.show(pos)
        } else {
          owner.popup.showCenteredInCurrentWindow(owner.control.project)
        }
      }
      is BeMousePositionPopupContext -> {
        // Without any focused component or window there is no owner for screen coordinates, so
        // data-context placement is used.
        if (root != null) {
          owner.popup.showInScreenCoordinates(root, MouseInfo.getPointerInfo().location)
        } else {
          owner.popup.showInBestPositionFor(dataContext)
        }
      }
      is BeScreenPointPopupContext -> {
        if (root != null) {
          owner.popup.showInScreenCoordinates(root, Point(context.x, context.y))
        } else {
          owner.popup.showInBestPositionFor(dataContext)
        }
      }
      else -> owner.popup.showInBestPositionFor(dataContext)
    }
  }
}
