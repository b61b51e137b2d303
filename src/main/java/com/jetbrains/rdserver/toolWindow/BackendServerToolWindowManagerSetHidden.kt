/*
 * State transform that discards the current state and always yields Hidden, usable as a function
 * value.
 */
package com.jetbrains.rdserver.toolWindow

import com.jetbrains.ide.model.uiautomation.BeToolWindowState

internal object BackendServerToolWindowManagerSetHidden : (BeToolWindowState) -> BeToolWindowState {
  override fun invoke(state: BeToolWindowState): BeToolWindowState {
    return BeToolWindowState.Hidden
  }
}
