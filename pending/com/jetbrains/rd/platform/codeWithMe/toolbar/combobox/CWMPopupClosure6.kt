/*
 * Adapts a (Lifetime, Boolean) callback to invoke the footer, ignoring both arguments.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar.combobox

import com.jetbrains.rd.util.lifetime.Lifetime

internal class CWMPopupClosure6(val footer: CWMPopupLicenseFooter) : (Lifetime, Boolean) -> Unit {
  override fun invoke(lt: Lifetime, unused: Boolean) {
    footer.invoke()
  }
}
