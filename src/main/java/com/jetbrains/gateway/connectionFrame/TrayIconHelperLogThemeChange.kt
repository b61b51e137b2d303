package com.jetbrains.gateway.connectionFrame

import com.intellij.openapi.diagnostic.Logger
import java.util.function.Consumer

/**
 * Theme-change callback of the tray icon's dark-theme detector. The icon name is worked out again
 * on every call, so a change is only logged here.
 */
internal object TrayIconHelperLogThemeChange : Consumer<Boolean> {
  override fun accept(isDark: Boolean) {
    Logger.getInstance(TrayIconHelper::class.java).debug("System dark theme: $isDark")
  }
}
