package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.layout.not
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle

/**
 * The connection test row: the button (disabled while a check runs) and the status labels.
 */
internal class SshTargetConfigurableTestConnectionRow(private val outer: SshTargetConfigurablePanelBuilder) : (Row) -> Unit {
  override fun invoke(row: Row) {
    val configurable = outer.configurable
    row.button(RemoteSdkBundle.message("ssh.target.button.test.connection")) {
      configurable.onTestConnectionButtonClicked()
    }.enabledIf(!configurable.connectionInProgress)
    with(configurable) { row.connectionStatusLabels() }
  }
}
