package com.jetbrains.rd.platform.codeWithMe.toolbar.combobox

import java.time.Duration

internal class CWMPopupClosure5(private val popup: CWMPopup) : () -> String {
  override fun invoke(): String {
    // Elapsed time in milliseconds; nothing is shown while it is unknown
    val durationMs = popup.statusService.durationMillis().value ?: return ""
    val duration = Duration.ofMillis(durationMs)
    return popup.formatDuration(duration) ?: ""
  }
}
