/*
 * Undoes a component registration when invoked: detaches the component from its panel, hides and
 * disposes its frame, then sends focus to the default owner if focus was left on that frame or
 * inside the removed component.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.wm.IdeFocusManager
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import java.awt.Component
import javax.swing.JFrame

internal class RegisterComponentForProjectorUnregister(
  private val jPanel: RegisterComponentForProjectorPanel,
  private val component: Component,
  private val frame: JFrame
) : () -> Unit {

  override fun invoke() {
    // All steps run as the local client, whatever client triggers the call.
    ClientId.withClientId(ClientId.localId) {
      jPanel.remove(component)
      frame.isVisible = false
      frame.dispose()
      val manager = IdeFocusManager.getGlobalInstance()
      // Reset focus if it stayed on the closed frame or inside the removed component
      if (frame.isFocusOwner || manager.focusOwner?.pathToRoot()?.any { it == component || it == frame } == true) {
        manager.requestDefaultFocus(false)
      }
    }
  }
}
