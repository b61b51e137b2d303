// Stand-in for the IDE platform's UI builder HyperlinkEventAction: what a link in a text or comment does.
package com.intellij.ui.dsl.builder

import javax.swing.event.HyperlinkEvent

fun interface HyperlinkEventAction {
  fun hyperlinkActivated(event: HyperlinkEvent)
}
