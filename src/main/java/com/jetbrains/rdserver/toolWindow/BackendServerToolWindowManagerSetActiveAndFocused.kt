/*
 * State transform that ignores the current state and always yields ActiveAndFocused, usable as a
 * function value.
 */
package com.jetbrains.rdserver.toolWindow

import com.jetbrains.ide.model.uiautomation.BeToolWindowState

internal object BackendServerToolWindowManagerSetActiveAndFocused : (BeToolWindowState) -> BeToolWindowState {
  override fun invoke(state: BeToolWindowState): BeToolWindowState {
    return BeToolWindowState.ActiveAndFocused
  }
}
