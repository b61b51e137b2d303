/*
 * Each invocation builds a fresh hyperlink label showing linkMessage, with a listener attached.
 */
package com.jetbrains.rd.platform.codeWithMe.control.following

import com.intellij.ui.HyperlinkLabel

internal class ActionPaneLinkLabelFactory(internal val pane: ActionPane, internal val linkMessage: String, internal val action: (ActionPane) -> Unit) : () -> HyperlinkLabel {
  override fun invoke(): HyperlinkLabel {
    val label = HyperlinkLabel(linkMessage)

    // The listener is given this factory, so it can reach pane and action.
    label.addHyperlinkListener(ActionPaneActionLabelSpecialInlinedApplyLambda2x1(this))

    return label
  }
}
