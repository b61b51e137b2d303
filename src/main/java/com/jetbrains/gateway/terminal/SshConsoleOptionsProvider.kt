/*
 * Keeps SSH console settings as persistent state and exposes the stored encoding name as a
 * charset.
 */
package com.jetbrains.gateway.terminal

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.vfs.CharsetToolkit
import com.jetbrains.gateway.ssh.panels.SshConnectionState
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class SshConsoleOptionsProvider : PersistentStateComponent<SshConnectionState> {
  private val myState: SshConnectionState = SshConnectionState()
  override fun getState(): SshConnectionState {
    return myState
  }

  /**
   * Copies field by field into the existing state object, so the object returned by getState stays
   * the one in use.
   */
  override fun loadState(state: SshConnectionState) {
    myState.myEncoding = state.myEncoding
    myState.myConnectionType = state.myConnectionType
    myState.myConnectionId = state.myConnectionId
    myState.myAdditionalData = state.myAdditionalData
  }

  var charset: Charset?
    get() {
      val encoding = myState.myEncoding
      // A missing name, or one forName does not resolve, falls back to UTF-8, so the getter never
      // yields null.
      val charset = if (encoding != null) CharsetToolkit.forName(encoding) else null
      return charset ?: StandardCharsets.UTF_8
    }
    set(encoding) {
      // Setting null clears the name, so the next read gives UTF-8.
      myState.myEncoding = encoding?.name()
    }
}
