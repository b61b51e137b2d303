package com.jetbrains.rdserver.toolWindow

import com.jetbrains.ide.model.uiautomation.BeToolWindowState

internal object BackendServerToolWindowManagerActivateToolWindowClosure : (BeToolWindowState) -> BeToolWindowState {
  override fun invoke(state: BeToolWindowState): BeToolWindowState {
    return BeToolWindowState.ActiveAndFocused
  }
}
