/*
 * Supplies a main-toolbar widget, placed on the right, that shows a button for the action
 * registered as "PhpListenDebugAction". Outside PhpStorm it returns an empty non-opaque panel
 * instead. Otherwise the button uses a cloned template presentation with scaled icons. A message
 * bus subscription swaps that presentation's icon between on and off whenever the debug
 * connections accepter reports a state change, reading its isStarted flag.
 */
package com.jetbrains.php.debug.listener

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.impl.customFrameDecorations.header.toolbar.HeaderToolbarButtonLook
import com.intellij.openapi.wm.impl.headertoolbar.MainToolbarProjectWidgetFactory
import com.intellij.openapi.wm.impl.headertoolbar.MainToolbarWidgetFactory.Position
import com.intellij.openapi.wm.impl.headertoolbar.scalePresentationIcons
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.util.PlatformUtils
import com.jetbrains.php.PhpIcons
import javax.swing.Icon
import javax.swing.JComponent

class PhpListenDebugToolbarWidgetFactory : MainToolbarProjectWidgetFactory {
  override fun getPosition(): Position = Position.Right

  override fun createWidget(project: Project): JComponent {
    // Other IDEs get an empty placeholder, so no button appears.
    if (!PlatformUtils.isPhpStorm()) {
      return NonOpaquePanel()
    }

    val action = ActionManager.getInstance().getAction("PhpListenDebugAction")
    // Cloning keeps the icon changes local to this button and leaves the action's shared template
    // presentation untouched.
    val presentation = action.templatePresentation.clone().also(::scalePresentationIcons)
    val actionButton = ActionButton(action, presentation, ActionPlaces.MAIN_TOOLBAR,
                                    ActionToolbar.EXPERIMENTAL_TOOLBAR_MINIMUM_BUTTON_SIZE)
    // The listener reacts only to later state changes; the initial icon comes from the template
    // presentation.
    project.messageBus.connect().subscribe(PhpDebugExternalConnectionsAccepter.StateChangedListener.TOPIC,
                                           object : PhpDebugExternalConnectionsAccepter.StateChangedListener {
                                             override fun stateChanged() {
                                               presentation.icon = getIcon(project)
                                             }
                                           })
    actionButton.setLook(HeaderToolbarButtonLook())
    return actionButton
  }

  private fun getIcon(project: Project): Icon =
    (if (PhpDebugExternalConnectionsAccepter.getInstance(project).isStarted) PhpIcons.LISTEN_DEBUG_ON else PhpIcons.LISTEN_DEBUG_OFF)
}
