package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.remote.RemoteCredentials
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil
import java.util.concurrent.TimeUnit

/**
 * Settings page of an SSH target: the SSH server with a connection test, and the project folder
 * on the target.
 */
class SshTargetConfigurable(project: Project, config: SshTargetEnvironmentConfiguration) : SshTargetConfigurableBase(project, config) {
  override var connectionStatus: ConnectionStatus = ConnectionStatus.NON_REQUESTED
    set(value) {
      field = value
      eventDispatcher.multicaster.connectionCheckEvent()
    }

  override fun createPanel(): DialogPanel = panel(SshTargetConfigurablePanelBuilder(this))

  override fun doTestConnection(credentials: RemoteCredentials, modalityState: ModalityState) {
    val success = RemoteSdkUtil.doTestConnection(project, credentials, 10, TimeUnit.SECONDS)
    ApplicationManager.getApplication().invokeLater({
                                                      connectionStatus = if (success) ConnectionStatus.SUCCESS else ConnectionStatus.FAILURE
                                                    }, modalityState)
  }
}
