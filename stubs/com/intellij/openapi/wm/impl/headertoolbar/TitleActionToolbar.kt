// Stand-in for the IDE platform's title bar toolbar helpers: icons of actions shown in the main toolbar of the new user interface.
package com.intellij.openapi.wm.impl.headertoolbar

import com.intellij.openapi.actionSystem.Presentation

/** Fits the action's icons to the main toolbar; this host's toolbar uses the icons' own size, so they stay as they are. */
@Suppress("UNUSED_PARAMETER")
fun scalePresentationIcons(presentation: Presentation) {
}
