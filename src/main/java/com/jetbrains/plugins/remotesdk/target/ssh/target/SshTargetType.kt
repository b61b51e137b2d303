/*
 * Registers the SSH target type with the IDE's target framework: it creates, duplicates,
 * serializes and edits SshTargetEnvironmentConfiguration objects and builds environment requests
 * from them. It also supplies a four-step creation wizard whose steps share one
 * SshTargetWizardModel. For remote path browsing, the listener from createBrowser picks SSH UI
 * data from whichever configuration the supplier returns at click time. handleBrowsing then
 * validates that data, wraps it in a throwaway SFTP WebServerConfig, opens the deployment server
 * browser and writes the chosen path back into the text component.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.target.BrowsableTargetEnvironmentType
import com.intellij.execution.target.CustomToolLanguageRuntimeType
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
import com.intellij.ssh.rsync.RsyncStatusService
import com.intellij.ssh.rsync.RsyncStatusService.Status
import com.intellij.ssh.ui.unified.SshCredentialsEditorEx
import com.intellij.ssh.ui.unified.SshUiData
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshConfigureCustomToolStep
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetAuthStep
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetConnectionStep
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetIntrospectionStep
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetLanguageStep
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetWizardModel
import com.jetbrains.plugins.webDeployment.config.AccessType
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig
import com.jetbrains.plugins.webDeployment.config.ServerDeployableWithTempCredentials
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog
import com.jetbrains.plugins.webDeployment.ui.auth.AuthHelper
import org.jetbrains.annotations.NonNls
import java.awt.Component
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.util.function.Supplier
import javax.swing.Icon

class SshTargetType : TargetEnvironmentType<SshTargetEnvironmentConfiguration>(TYPE_ID),
                      BrowsableTargetEnvironmentType {
  override val icon: Icon = AllIcons.Debugger.Console

  override val displayName: @NlsSafe String = "SSH"

  /**
   * The configuration implements PersistentStateComponent itself, so it serves as its own
   * serializer.
   */
  override fun createSerializer(config : SshTargetEnvironmentConfiguration): SshTargetEnvironmentConfiguration {
    return config
  }

  override fun createDefaultConfig(): SshTargetEnvironmentConfiguration {
    return SshTargetEnvironmentConfiguration()
  }

  override fun initializeNewlyCreated(config: SshTargetEnvironmentConfiguration) {
    // Rsync is turned on only when the cached status is exactly INSTALLED_AND_CONFIGURED; any
    // other cached status leaves it false.
    config.useRsync = RsyncStatusService.getInstance().getCachedRsyncStatus() == Status.INSTALLED_AND_CONFIGURED
  }

  override fun createConfigurable(project: Project,
                                  config: SshTargetEnvironmentConfiguration,
                                  defaultLanguage: LanguageRuntimeType<*>?,
                                  parentConfigurable: Configurable?): SshTargetConfigurable {
    return SshTargetConfigurable(project, config)
  }

  override fun createEnvironmentRequest(project: Project?,
                                        config: SshTargetEnvironmentConfiguration): SshRemoteEnvironmentRequest {
    return SshRemoteEnvironmentRequest(project, config)
  }

  override fun duplicateConfig(config: SshTargetEnvironmentConfiguration): SshTargetEnvironmentConfiguration {
    // The shared helper returns the general configuration type, so the result is cast back to the
    // SSH configuration.
    return duplicateTargetConfiguration(this, config) as SshTargetEnvironmentConfiguration
  }

  override fun providesNewWizard(project: Project, runtimeType: LanguageRuntimeType<*>?): Boolean {
    return true
  }

  override fun createStepsForNewWizard(project: Project,
                                       configToConfigure: SshTargetEnvironmentConfiguration,
                                       runtimeType: LanguageRuntimeType<*>?): List<AbstractWizardStepEx> {
    // Only a custom-tool runtime swaps the final language step for a tool configuration step;
    // every other runtime, including a null one, gets the language step.
    val isCustomToolConfiguration = runtimeType is CustomToolLanguageRuntimeType
    // All steps receive this one model, so values entered in earlier steps are visible to later
    // ones.
    val model = SshTargetWizardModel(project, configToConfigure)
    model.languageType = runtimeType
    model.isCustomToolConfiguration = isCustomToolConfiguration
    // Steps run in list order: connection, authentication, introspection, then language or custom
    // tool.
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
    return object : ActionListener {
      override fun actionPerformed(e: ActionEvent) {
        // The configuration is fetched on each click rather than when the listener is built, so
        // edits made in the meantime are picked up.
        val configuration = configurationSupplier.get()
        val sshUiData: SshUiData?
        if (configuration is SshTargetEnvironmentConfiguration) {
          // A persisted configuration stores only the SSH config name, so the config is looked up
          // again; if none is found, sshUiData is null and handleBrowsing shows a warning.
          sshUiData = configuration.findSshConfig(project)?.let { SshUiData(it, true) }
        }
        else if (configuration is TempSshTargetEnvironmentConfigurationBase) {
          // A temporary configuration already carries the SSH UI data resolved when it was
          // constructed.
          sshUiData = configuration.tempSshData
        }
        else {
          // Any other configuration type is logged as an error and reported to the user, and no
          // browser opens.
          LOG.error(IllegalStateException("Unexpected configuration $configuration"))
          Messages.showWarningDialog(component, RemoteSdkBundle.message("dialog.message.got.unexpected.settings.for.browsing"), title )
          return
        }
        handleBrowsing(sshUiData, project, title, component, textComponentAccessor)
      }
    }
  }

  companion object {
    /**
     * Identifier passed to the base type; SshTargetEnvironmentConfiguration passes the same value
     * to its base, which ties saved configurations to this type.
     */
    @JvmStatic
    @NonNls
    val TYPE_ID = "ssh/sftp"

    private val LOG = Logger.getInstance(SshTargetType::class.java)

    /**
     * Checks run in a fixed order: missing data, then validation, then authentication, and only
     * then the dialog. Each failed check returns early, the first two after showing a warning.
     */
    internal fun <C : Component> handleBrowsing(sshUiData: SshUiData?,
                                                project: Project?,
                                                title: @NlsContexts.DialogTitle String,
                                                component: C,
                                                textComponentAccessor: TextComponentAccessor<C>) {
      if (sshUiData == null) {
        Messages.showWarningDialog(project, RemoteSdkBundle.message("dialog.message.failed.to.find.ssh.settings"), title)
        return
      }

      // Slow key checks are skipped here, and any returned error has its message embedded in the
      // warning.
      val err = SshCredentialsEditorEx.validate(sshUiData, SshCredentialsVerifier.ValidationMode.WITHOUT_SLOW_KEY_CHECKS)
      if (err != null) {
        Messages.showWarningDialog(project, RemoteSdkBundle.message("dialog.message.please.fill.ssh.settings.0", err.errorMessage),
                                   title)
        return
      }

      val sshConfig = sshUiData.config

      // A temporary SFTP server configuration lets the deployment server browser be reused here.
      val server = WebServerConfig(WebServerConfig.getNextId())
      server.name = sshConfig.presentableFullName
      val fileTransferConfig = server.fileTransferConfig
      fileTransferConfig.accessType = AccessType.SFTP
      server.fileTransferConfig.sshConfig = sshConfig

      val deployable = ServerDeployableWithTempCredentials(server, sshUiData)

      // If authentication details cannot be ensured, browsing stops without a further message from
      // this method.
      if (!AuthHelper.ensureAuthSpecified(project, deployable, component)) {
        return
      }

      // The dialog opens at the path currently shown in the text component.
      val browser = ServerBrowserDialog(
        component,
        deployable,
        title,
        false,
        FileTransferConfig.Origin.Default,
        WebServerConfig.RemotePath(textComponentAccessor.getText(component))
      )
      browser.show()
      // Cancelling, or confirming with no path selected, leaves the text unchanged.
      if (browser.isOK) {
        val remotePath = browser.path
        if (remotePath != null) {
          textComponentAccessor.setText(component, remotePath.path)
        }
      }
    }
  }
}
