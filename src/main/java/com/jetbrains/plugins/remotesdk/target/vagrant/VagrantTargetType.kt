/*
 * Defines the Vagrant kind of target environment and the hooks the platform calls to create, copy,
 * persist, edit and run its configurations. Running goes through an SSH request built from the
 * same configuration, and remote path browsing also uses the SSH browser. New targets come from
 * wizard steps that share one model holding the configuration being filled in.
 */
package com.jetbrains.plugins.remotesdk.target.vagrant

import com.intellij.execution.target.BrowsableTargetEnvironmentType
import com.intellij.execution.target.CustomToolLanguageRuntimeType
import com.intellij.execution.target.HideFromRunOn
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetBrowserHints
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.util.NlsSafe
import com.intellij.ssh.ui.unified.SshUiData
import com.jetbrains.plugins.remotesdk.RemoteRunIcons
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetType
import com.jetbrains.plugins.remotesdk.target.vagrant.wizard.VagrantCustomToolStep
import com.jetbrains.plugins.remotesdk.target.vagrant.wizard.VagrantIntrospectVirtualMachineStep
import com.jetbrains.plugins.remotesdk.target.vagrant.wizard.VagrantTargetConfigurationStep
import com.jetbrains.plugins.remotesdk.target.vagrant.wizard.VagrantTargetWizardModel
import org.jetbrains.annotations.Nls

import java.awt.Component
import java.awt.event.ActionListener
import java.util.function.Supplier

import javax.swing.Icon

@HideFromRunOn
class VagrantTargetType : TargetEnvironmentType<VagrantEnvironmentConfiguration>(TYPE_ID), BrowsableTargetEnvironmentType {
  override val displayName: String = "Vagrant"

  override val icon: Icon = RemoteRunIcons.Vagrant

  /**
   * The configuration is its own persistent state component, so saving and loading act directly on
   * the object passed in.
   */
  override fun createSerializer(config: VagrantEnvironmentConfiguration): PersistentStateComponent<*> {
    return config
  }

  override fun createDefaultConfig(): VagrantEnvironmentConfiguration {
    return VagrantEnvironmentConfiguration()
  }

  override fun duplicateConfig(config: VagrantEnvironmentConfiguration): VagrantEnvironmentConfiguration {
    return TargetEnvironmentType.duplicateTargetConfiguration(this, config)
  }

  /**
   * The Vagrant request wraps an SSH request built from the same configuration, passing its
   * guestMachinePlatform along with the project, which may be null.
   */
  override fun createEnvironmentRequest(project: Project?, config: VagrantEnvironmentConfiguration): TargetEnvironmentRequest {
    return VagrantEnvironmentRequest(config, SshRemoteEnvironmentRequest(project, config, config.guestMachinePlatform))
  }

  /**
   * Always true, whatever the project or runtime type.
   */
  override fun providesNewWizard(project: Project, runtimeType: LanguageRuntimeType<*>?): Boolean {
    return true
  }

  override fun createStepsForNewWizard(project: Project,
                                       configToConfigure: VagrantEnvironmentConfiguration,
                                       runtimeType: LanguageRuntimeType<*>?): List<AbstractWizardStepEx> {
    // The three steps below share this one model, which carries the project, the configuration
    // being filled in and the runtime type, set before any step is created.
    val isCustomToolConfiguration = runtimeType is CustomToolLanguageRuntimeType<*>
    val model = VagrantTargetWizardModel(project, configToConfigure)
    model.languageType = runtimeType
    return when {
      isCustomToolConfiguration -> {
        // Wizard order: Vagrant target settings, then virtual machine introspection, then custom
        // tool settings.
        listOf(
          VagrantTargetConfigurationStep(model),
          VagrantIntrospectVirtualMachineStep(model),
          VagrantCustomToolStep(model),
        )
      }
      else -> {
        TODO("Introduce `DockerComposeConfigureLanguageStep`")
      }
    }
  }

  /**
   * parentConfigurable is not used; the settings page gets only the project, the configuration and
   * the default language.
   */
  override fun createConfigurable(project: Project,
                                  config: VagrantEnvironmentConfiguration,
                                  defaultLanguage: LanguageRuntimeType<*>?,
                                  parentConfigurable: Configurable?): VagrantTargetConfigurable {
    return VagrantTargetConfigurable(project, config, defaultLanguage)
  }

  override fun <T : Component> createBrowser(project: Project,
                                              @Nls(capitalization = Nls.Capitalization.Title) title: String,
                                              textComponentAccessor: TextComponentAccessor<T>,
                                              component: T,
                                              configurationSupplier: Supplier<out TargetEnvironmentConfiguration>,
                                              targetBrowserHints: TargetBrowserHints): ActionListener {
    // The configuration is fetched from the supplier on each click rather than when the listener
    // is made, so browsing uses the settings as they stand at that moment.
    return ActionListener {
      val configuration = configurationSupplier.get()
      when (configuration) {
        is VagrantEnvironmentConfiguration -> {
          // A saved Vagrant configuration looks up its SSH settings for the project and wraps them
          // for the SSH browser.
          val sshConfig = configuration.findSshConfig(project)
          SshTargetType.handleBrowsing(SshUiData(sshConfig, true), project, title, component, textComponentAccessor)
        }
        is TempVagrantTargetEnvironmentConfiguration -> {
          // A temporary configuration already carries ready SSH UI data, so it is handed over as
          // is.
          SshTargetType.handleBrowsing(configuration.tempSshData, project, title, component, textComponentAccessor)
        }
        else -> {
          // Any other type is logged as an error and the user sees a warning instead of a browser.
          LOG.error(IllegalStateException("Unexpected configuration $configuration"))
          Messages.showWarningDialog(component, RemoteSdkBundle.message("dialog.message.got.unexpected.settings.for.browsing"), title)
        }
      }
    }
  }

  companion object {
    const val TYPE_ID: @NlsSafe String = "vagrant"

    private val LOG = logger<VagrantTargetType>()
  }
}
