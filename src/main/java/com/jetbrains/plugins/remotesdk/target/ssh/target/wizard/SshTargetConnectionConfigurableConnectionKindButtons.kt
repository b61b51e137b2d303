/*
 * Adds a labelled row with two radio buttons that choose between a new and an existing SSH server,
 * with existing preselected. Both cells are stored on the configurable so other code can read the
 * choice.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle

/**
 * Implements (Panel) -> Unit, so an instance can be passed wherever a panel-building lambda is
 * expected.
 */
internal class SshTargetConnectionConfigurableConnectionKindButtons(private val panelBuilder: SshTargetConnectionConfigurablePanelBuilder) : (Panel) -> Unit {
  override fun invoke(buttonsGroup: Panel) {
    with(buttonsGroup) {
      row(RemoteSdkBundle.message("ssh.target.connection.configurable.label.ssh.connection")) {
        panelBuilder.configurable.newServerRadioButtonCell = radioButton(RemoteSdkBundle.message("ssh.target.connection.configurable.radio.new"), false)
        panelBuilder.configurable.existingServerRadioButtonCell = radioButton(RemoteSdkBundle.message("ssh.target.connection.configurable.radio.existing"), true)
      }.bottomGap(BottomGap.SMALL)
    }
  }

}
