package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetWizardModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.rsync.RsyncStatusService
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfigurationBase
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetEnvironmentConfiguration
import com.jetbrains.plugins.webDeployment.config.AccessType
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager
import com.jetbrains.plugins.webDeployment.config.WebServerConfig

/**
 * What the steps of the SSH target wizard share: the target being configured ([subject]), the
 * connection entered so far and the language runtime the target is made for.
 */
class SshTargetWizardModel(val project: Project, override val subject: SshTargetEnvironmentConfigurationBase) : TargetWizardModel(), Disposable {
  val connectionData: ConnectionData = ConnectionData().apply {
    // A target that already names an SSH configuration starts with it chosen.
    existingConfig = subject.findSshConfig(project)
  }

  var languageType: LanguageRuntimeType<*>? = null
    set(value) {
      // Dropping the cached configuration makes the next read build a fresh default for the new
      // type.
      field = value
      introspectedConfig = null
    }

  var isCustomToolConfiguration: Boolean = false

  private var introspectedConfig: LanguageRuntimeConfiguration? = null

  /** The runtime configuration that introspection fills in, made once from [languageType]; null without one. */
  val languageConfigForIntrospection: LanguageRuntimeConfiguration?
    get() {
      val type = languageType ?: return null
      // Built once and kept, so what introspection fills in survives until the type changes.
      return introspectedConfig ?: type.createDefaultConfig().also { introspectedConfig = it }
    }

  /** The target as entered so far: a copy carrying the connection data, for browsing before the wizard ends. */
  val currentTargetConfiguration: TargetEnvironmentConfiguration
    get() = subject.copyToTempConfig(project).apply { tempSshData = connectionData.resultingSshUiData }

  /** Uploads may go through rsync only when rsync is found here. */
  val canUseRsync: Boolean
    get() = RsyncStatusService.getInstance().getCachedRsyncStatus() == RsyncStatusService.Status.INSTALLED_AND_CONFIGURED

  /** The auth step is shown for a new server only. */
  fun authStepHappened(): Boolean = !connectionData.useExistingConfig

  /**
   * Points the target at the chosen SSH configuration; a new server's configuration is saved first.
   * A web deployment target gets an SFTP deployment server over that configuration.
   */
  fun saveConnectionDataToEnvironmentConfiguration() {
    // With nothing chosen, the target is left as it was.
    val sshConfig = connectionData.resultingSshConfig ?: return
    val manager = SshConfigManager.getInstance(project)
    // A configuration already known by its id is not added again; the auth data is saved only for
    // a new one, before it is added.
    if (manager.findConfigById(sshConfig.id) == null) {
      connectionData.resultingSshUiData?.saveAuthDataToPasswordSafe()
      manager.addConfig(sshConfig)
    }
    subject.setSshConfig(sshConfig)
    // Only a web deployment target goes on to get a deployment server.
    val webDeploymentSubject = subject as? WebDeploymentTargetEnvironmentConfiguration ?: return
    // Every call adds another server to the project's list.
    val server = WebServerConfig(WebServerConfig.getNextId())
    server.fileTransferConfig.accessType = AccessType.SFTP
    server.fileTransferConfig.sshConfig = sshConfig
    // A name already used in the project is made unique, so two servers over one host do not
    // clash.
    server.setUniqueName(project, sshConfig.presentableShortName)
    GroupedServersConfigManager.getInstance(project).addServer(server)
    webDeploymentSubject.setWebDeploymentConfig(server)
  }

  /** A target without a name is named after its connection. */
  fun saveTargetName() {
    // A name that is empty or only whitespace counts as missing; any other name is kept.
    if (subject.displayName.isBlank()) subject.displayName = connectionData.resultingCredentialsLine
  }

  override fun dispose() {}
}
