/*
 * Provides an SSH run target whose connection details come from web deployment server settings,
 * and lets the IDE browse remote paths over it. The type creates and duplicates configurations,
 * builds environment requests that publish the server's deployment path mappings as volumes, and
 * supplies a four-step creation wizard built around a shared model. Browsing goes from an
 * ActionListener into handleBrowsing. handleBrowsing validates the SSH data and wraps it in a
 * temporary SFTP server. It then opens a server browser dialog and writes the chosen remote path
 * back into the text component.
 */
package com.jetbrains.plugins.remotesdk.target.webDeployment

import com.intellij.execution.target.BrowsableTargetEnvironmentType
import com.intellij.execution.target.CustomToolLanguageRuntimeType
import com.intellij.execution.target.HideFromRunOn
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetBrowserHints
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.icons.AllIcons
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.ssh.config.unified.SshCredentialsVerifier
import com.intellij.ssh.ui.unified.SshCredentialsEditorEx
import com.intellij.ssh.ui.unified.SshUiData
import com.jetbrains.plugins.remotesdk.PublishConfigMappingProvider
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfigurationBase
import com.jetbrains.plugins.remotesdk.target.ssh.target.TempSshTargetEnvironmentConfigurationBase
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshConfigureCustomToolStep
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetAuthStep
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetConnectionStep
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetIntrospectionStep
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetLanguageStep
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetWizardModel
import com.jetbrains.plugins.webDeployment.config.AccessType
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.config.ServerDeployableWithTempCredentials
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog
import com.jetbrains.plugins.webDeployment.ui.auth.AuthHelper

import java.awt.Component
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.nio.file.Paths
import java.util.function.Supplier

import javax.swing.Icon

import org.jetbrains.annotations.NonNls

/**
 * Registered under TYPE_ID. The HideFromRunOn annotation is applied to it.
 */
@HideFromRunOn
class WebDeploymentTargetType : TargetEnvironmentType<WebDeploymentTargetEnvironmentConfiguration>(TYPE_ID), BrowsableTargetEnvironmentType {
  override val icon: Icon = AllIcons.Debugger.Console

  @NlsSafe
  override val displayName: String = "SSH"

  /**
   * The configuration object acts as its own serializer, so the same instance is returned.
   */
  override fun createSerializer(config: WebDeploymentTargetEnvironmentConfiguration): WebDeploymentTargetEnvironmentConfiguration {
    return config
  }

  override fun createDefaultConfig(): WebDeploymentTargetEnvironmentConfiguration {
    return WebDeploymentTargetEnvironmentConfiguration()
  }

  /**
   * No extra setup is needed for new configurations; the default constructor already provides the
   * state.
   */
  override fun initializeNewlyCreated(config: WebDeploymentTargetEnvironmentConfiguration) {
  }

  override fun createConfigurable(project: Project,
                                  config: WebDeploymentTargetEnvironmentConfiguration,
                                  defaultLanguage: LanguageRuntimeType<*>?, parentConfigurable: Configurable?): WebDeploymentTargetConfigurable {
    return WebDeploymentTargetConfigurable(project, config)
  }

  /**
   * Starts from a plain SSH request and adds published volumes from the deployment mappings of the
   * matching server.
   */
  override fun createEnvironmentRequest(project: Project?, config: WebDeploymentTargetEnvironmentConfiguration): SshRemoteEnvironmentRequest {

    val serverConfig = config.findWebServerConfig(project)
    // The cast relies on the configuration class extending SshTargetEnvironmentConfigurationBase,
    // which the request constructor expects.
    val request = SshRemoteEnvironmentRequest(project, config as SshTargetEnvironmentConfigurationBase)
    // Volumes are added only when both a server and a project are available. Otherwise the request
    // is returned with no published volumes. For example, one mapping from local /home/u/app to
    // remote /var/www/app adds a single volume with those two roots.
    if (serverConfig != null && project != null) {
      val publishConfig = PublishConfig.getInstance(project)
      val list = PublishConfigMappingProvider.collectMappings(serverConfig, publishConfig)
      for (mapping in list) {
        request.addPublishedVolume(Paths.get(mapping.localRoot), mapping.remoteRoot)
      }
    }
    return request
  }



  /**
   * Copying goes through the shared duplicateTargetConfiguration helper, and the result is cast
   * back to this type's configuration class.
   */
  override fun duplicateConfig(config: WebDeploymentTargetEnvironmentConfiguration): WebDeploymentTargetEnvironmentConfiguration {
    return duplicateTargetConfiguration(this, config) as WebDeploymentTargetEnvironmentConfiguration
  }

  /**
   * Always true, so the new wizard is offered for every runtime type, including null.
   */
  override fun providesNewWizard(project: Project, runtimeType: LanguageRuntimeType<*>?): Boolean {
    return true
  }

  override fun createStepsForNewWizard(project: Project,
                                       configToConfigure: WebDeploymentTargetEnvironmentConfiguration,
                                       runtimeType: LanguageRuntimeType<*>?): List<AbstractWizardStepEx> {
    // A custom tool runtime decides which step comes last: the tool configuration step or the
    // language step.
    val isCustomToolConfiguration = runtimeType is CustomToolLanguageRuntimeType
    // All steps share this one model, so values entered in earlier steps are visible to later
    // ones.
    val model = SshTargetWizardModel(project, configToConfigure as SshTargetEnvironmentConfigurationBase)
    model.languageType = runtimeType
    model.isCustomToolConfiguration = isCustomToolConfiguration
    // The order matters. Connection details come first, then authentication, then introspection of
    // the remote host, then the runtime-specific step.
    return listOf(
      SshTargetConnectionStep(model),
      SshTargetAuthStep(model),
      SshTargetIntrospectionStep(model),
      if (isCustomToolConfiguration) SshConfigureCustomToolStep(model) else SshTargetLanguageStep(model)
    )
  }

  override fun <T : Component> createBrowser(project: Project,
                                             title: @NlsContexts.DialogTitle String,
                                             textComponentAccessor: TextComponentAccessor<T>,
                                             component: T,
                                             configurationSupplier: Supplier<out TargetEnvironmentConfiguration>,
                                             targetBrowserHints: TargetBrowserHints): ActionListener {
    // The configuration is fetched only when the action fires, so browsing uses whatever settings
    // are current at click time.
    return object : ActionListener {
      override fun actionPerformed(e: ActionEvent) {
        val configuration = configurationSupplier.get()

        // A missing SSH config becomes null here. handleBrowsing then shows a "failed to find SSH
        // settings" warning instead of the dialog.
        if (configuration is WebDeploymentTargetEnvironmentConfiguration) {
          val sshConfig = configuration.findSshConfig(project)
          val sshUiData = if (sshConfig != null) SshUiData(sshConfig, true) else null
          handleBrowsing(sshUiData, project, title, component, textComponentAccessor)
          return
        }
        else if (configuration is TempSshTargetEnvironmentConfigurationBase) {
          handleBrowsing(configuration.tempSshData, project, title, component, textComponentAccessor)
          return
        }
        // Any other configuration type is logged as an error, and the user gets a warning instead
        // of a browser.
        WebDeploymentTargetType.LOG.error(IllegalStateException("Unexpected configuration $configuration"))
        Messages.showWarningDialog(component, RemoteSdkBundle.message("dialog.message.got.unexpected.settings.for.browsing"), title)
      }
    }
  }

  companion object {
    @NonNls
    @JvmStatic
    val TYPE_ID = "ssh/web-deployment"

    private val LOG = Logger.getInstance(WebDeploymentTargetType::class.java)
    /**
     * Validates the SSH data, builds a temporary SFTP server around it, makes sure authentication
     * is specified, then runs the browser dialog. Each failure shows a warning or returns early
     * without changing the text component.
     */
    internal fun <C : Component> handleBrowsing(
      sshUiData: SshUiData?,
      project: Project?,
      @NlsContexts.DialogTitle title: String,
      component: C,
      textComponentAccessor: TextComponentAccessor<C>
    ) {
      if (sshUiData == null) {
        Messages.showWarningDialog(project, RemoteSdkBundle.message("dialog.message.failed.to.find.ssh.settings"), title)
        return
      }
      // A non-null result means validation failed. Slow key checks are skipped here, and the error
      // message is shown to the user.
      val result = SshCredentialsEditorEx.validate(sshUiData, SshCredentialsVerifier.ValidationMode.WITHOUT_SLOW_KEY_CHECKS)
      if (result != null) {
        Messages.showWarningDialog(project, RemoteSdkBundle.message("dialog.message.please.fill.ssh.settings.0", result.errorMessage), title)
        return
      }

      val sshConfig = sshUiData.config

      // The server config gets a new id and takes its name from the SSH config. It exists only to
      // give ServerBrowserDialog something to connect through.
      val server = WebServerConfig(WebServerConfig.getNextId())
      server.name = sshConfig.presentableFullName
      val fileTransfer = server.fileTransferConfig
      fileTransfer.accessType = AccessType.SFTP
      // SFTP access uses the already-validated SSH config.
      server.fileTransferConfig.sshConfig = sshConfig

      // Pairs the temporary server with the SSH UI data, which serves as its credentials.
      val serverDeployable = ServerDeployableWithTempCredentials(server, sshUiData)
      // If authentication cannot be ensured, browsing stops and the text component is left
      // unchanged.
      if (!AuthHelper.ensureAuthSpecified(project, serverDeployable, component)) return
      // The dialog starts at the path currently typed in the component.
      val browser = ServerBrowserDialog(component, serverDeployable, title, false, FileTransferConfig.Origin.Default,
                                        WebServerConfig.RemotePath(textComponentAccessor.getText(component)))

      browser.show()
      // The text is replaced only when the user confirms and a path was selected. Cancelling or
      // confirming without a selection keeps the old value.
      if (browser.isOK) {
        val remotePath = browser.path
        if (remotePath != null) {
          textComponentAccessor.setText(component, remotePath.path)
        }
      }
    }
  }
}
