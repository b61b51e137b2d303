/*
 * Turns a BeButton model into either a Swing component or an IDE action, picking the widget from
 * the button style. bind dispatches on the style, and the icon styles go through getAction, which
 * prefers a real AnAction built from a BeUserAction and otherwise wraps a component produced by
 * bind. Every model subscription is tied to the passed lifetime, so the listeners stop when that
 * lifetime ends.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeEmptyAction
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeUserAction
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ui.ComponentActionWrapper
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.ui.bindable.views.listControl.IRendererOwner
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeButtonRenderer
import com.jetbrains.rd.ui.bindable.views.utils.addMouseListener
import com.jetbrains.rd.ui.bindable.views.utils.bindDefaultProperties
import com.jetbrains.rd.ui.bindable.views.utils.initFromText
import com.jetbrains.rd.ui.bindable.views.utils.onTextChanged
import com.jetbrains.rd.ui.bindable.views.utils.prepareActionWithUpdate
import com.jetbrains.rd.ui.bindable.views.utils.shouldBeWrappedIntoHtml
import com.jetbrains.rd.ui.icons.RdIconHost
import com.jetbrains.rd.ui.icons.toIdeaIcon
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel

class ButtonViewControl(private val project: Project) : ViewBinder<BeButton>, IRendererOwner<BeButton>, IActionOwner<BeButton> {
  override fun bind(viewModel: BeButton, lifetime: Lifetime): JComponent {
    return when (viewModel.style) {
               // DEFAULT and ICON_TEXT pass false and TEXT passes true as widthFromContent, so
               // only the text style sizes its width to its content.
               BeButtonStyle.DEFAULT, BeButtonStyle.ICON_TEXT -> createDefaultButton(viewModel, lifetime, false)
               BeButtonStyle.TEXT -> createDefaultButton(viewModel, lifetime, true)
               BeButtonStyle.ICON, BeButtonStyle.HYBRID_TEXT_ONLY, BeButtonStyle.HYBRID -> createIconButton(viewModel, lifetime)
               // The borderless label is explicitly allowed to take focus on request.
               BeButtonStyle.NO_BORDER -> createNoBorderButton(viewModel, lifetime).apply { isRequestFocusEnabled = true }
          }
  }

  override fun getRenderer(viewModel: BeButton): ITreeGridRenderer<BeButton> {
    // A new renderer bound to this project is created on every call.
    return BeButtonRenderer(project)
  }

  override fun getAction(lifetime: Lifetime, viewModel: BeButton): AnAction {
    // When no real action can be built, the fallback action wraps a component created by bind with
    // the same model and lifetime.
    return tryGetRealAction(lifetime, viewModel) ?: ComponentActionWrapper { bind(viewModel, lifetime) }
  }

  private fun tryGetRealAction(lifetime: Lifetime, viewModel: BeButton): AnAction? {
    // A real action is built only for a non-NO_BORDER button with plain content and a
    // BeUserAction; every other case returns null so getAction falls back.
    if (viewModel.style == BeButtonStyle.NO_BORDER) return null

    if (viewModel.content.shouldBeWrappedIntoHtml) return null
    if (viewModel.content is BeRichText) return null

    val action = viewModel.action
    if (action is BeEmptyAction) return null

    if (action is BeUserAction) {
      val localAction = ButtonViewControlTryGetRealActionActionClosure(this, action, viewModel)

      // The closure over the new action is registered through prepareActionWithUpdate for this
      // lifetime before the action is handed out.
      viewModel.prepareActionWithUpdate(lifetime, ButtonViewControlTryGetRealActionClosure(localAction))
      return localAction
    }

    return null
  }

  private fun createIconButton(viewModel: BeButton, lifetime: Lifetime): ActionButton {
    val action = getAction(lifetime, viewModel)

    // The template presentation is cloned so that state changes on this button do not alter the
    // action's shared template.
    val presentation = action.templatePresentation.clone()

    // The place string is empty, and the minimum size is a scaled 24 by 24.
    val button = ActionButton(action, presentation, "", JBUI.size(24))

    // Each change of the model's enabled flag is pushed to the button until the lifetime ends.
    viewModel.enabled.advise(lifetime, ButtonViewControlCreateIconButtonClosure1x1(button))

    return button
  }

  private fun createDefaultButton(viewModel: BeButton, lifetime: Lifetime, widthFromContent: Boolean): JComponent {
    val button = JButton()

    viewModel.action.let { action ->
      if (action is BeUserAction) {
        // Only a BeUserAction gets a click listener, so other action kinds leave the button
        // without one.
        button.addActionListener(ButtonViewControlCreateDefaultButtonClosure1x1(action))
      }
    }
    button.initFromText(lifetime, viewModel.content, RdIconHost.getInstance(project), widthFromContent)

    viewModel.bindDefaultProperties(lifetime, button)

    return button
  }

  private fun createNoBorderButton(viewModel: BeButton, lifetime: Lifetime): JLabel {
    val button = JLabel()
    val text = viewModel.content
    text.onTextChanged(lifetime, ButtonViewControlCreateNoBorderButtonClosure(button))
    // The view runs again on each icon change, a null model clears the icon, and revalidate lets
    // the layout pick up the new size.
    text.icon.view(lifetime) { _: Lifetime, value: IconModel? ->
      button.icon = value?.toIdeaIcon(RdIconHost.getInstance(project))
      button.revalidate()
    }

    // A JLabel has no action listeners, so clicks reach the model through a mouse listener.
    viewModel.addMouseListener(button)
    viewModel.enabled.advise(lifetime, ButtonViewControlCreateNoBorderButtonClosure3x1(button))
    viewModel.tooltip.advise(lifetime, ButtonViewControlCreateNoBorderButtonClosure3x2(button))

    return button
  }
}
