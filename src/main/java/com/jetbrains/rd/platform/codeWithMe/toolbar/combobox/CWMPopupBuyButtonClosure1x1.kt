/*
 * Singleton listener that opens the system browser on a bundle-resolved URL whenever an action
 * fires.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar.combobox

import com.intellij.ide.BrowserUtil
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import java.awt.event.ActionEvent
import java.awt.event.ActionListener

internal object CWMPopupBuyButtonClosure1x1 : ActionListener {
  /**
   * The event is ignored, so a null event opens the same page.
   */
  override fun actionPerformed(it: ActionEvent?) {
    BrowserUtil.browse(CodeWithMePlatformBundle.message(""))
  }
}
