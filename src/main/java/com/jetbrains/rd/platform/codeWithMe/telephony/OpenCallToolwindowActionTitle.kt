/*
 * Supplies the localized title of the action that opens the call tool window, read from the
 * platform bundle on each get call.
 */
package com.jetbrains.rd.platform.codeWithMe.telephony

import com.intellij.openapi.util.NlsActions
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle

import java.util.function.Supplier

internal object OpenCallToolwindowActionTitle: Supplier<@NlsActions.ActionText String> {
  private const val messageKey = ""

  override fun get(): @NlsActions.ActionText String = CodeWithMePlatformBundle.message(messageKey)
}
