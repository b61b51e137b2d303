/*
 * Runs language-runtime introspection against the Vagrant VM over SSH and shows its output in a
 * console. _init starts the work on a pooled thread. It builds a connection from the model
 * subject's credentials, gets an introspector from the runtime type, and gives it an
 * SshTargetIntrospectable whose text provider prints into the console. When the future ends, with
 * a result or with a failure, completion is posted back to the UI thread under the modality
 * captured in _init, which marks the step complete and notifies listeners. The lateinit console is
 * assigned in createMainPanel, so output can reach it only once that panel exists.
 */
package com.jetbrains.plugins.remotesdk.target.vagrant.wizard

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.getRuntimeType
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.ssh.ConnectionBuilder
import com.intellij.ssh.RemoteCredentialsUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetIntrospectable
import com.jetbrains.plugins.remotesdk.target.vagrant.toRemoteCredentials

import java.awt.BorderLayout
import java.util.concurrent.CompletableFuture

import javax.swing.JComponent
import javax.swing.JPanel

import kotlin.reflect.KClass

import org.jetbrains.annotations.Nls

internal class VagrantIntrospectVirtualMachineStep(model: VagrantTargetWizardModel) : VagrantStepBase(model) {
  private lateinit var console: ConsoleViewImpl
  /**
   * Set to true only inside the invokeLater callback after introspection ends, whether it
   * succeeded or failed, and isComplete reports it.
   */
  private var introspectionFinished = false

  override fun _init() {
    super._init()
    // Captured on the calling thread, so the completion callback can later be posted with the same
    // modality.
    val modalityState = ModalityState.current()
    AppExecutorUtil.getAppExecutorService().execute {
      val connectionBuilder = connectToVagrantVM()
      // whenComplete ignores both the result and any exception, so a failed introspection still
      // finishes the step.
      doIntrospectVagrantVM(connectionBuilder).whenComplete { _, _ -> finalizeIntrospection(modalityState) }
    }
  }

  override fun createMainPanel(): JComponent {
    console = ConsoleViewImpl(model.project, true)
    return JPanel(BorderLayout()).apply {
      add(console.component, BorderLayout.CENTER)
    }
  }

  override fun getStepId(): Any = ID

  override fun getNextStepId(): Any = VagrantCustomToolStep.ID

  override fun getPreviousStepId(): Any = VagrantTargetConfigurationStep.ID

  override fun getPreferredFocusedComponent(): JComponent {
    return console
  }

  override fun isComplete(): Boolean = introspectionFinished

  override fun doCommit(commitType: AbstractWizardStepEx.CommitType?) = Unit

  private fun connectToVagrantVM(): ConnectionBuilder {
    return RemoteCredentialsUtil.connectionBuilder(model.subject.toRemoteCredentials())
  }

  /**
   * Returns an already completed future holding the model's config, possibly null, when there is
   * no config, no runtime type or no introspector. In those cases the caller's completion callback
   * runs right away.
   */
  private fun doIntrospectVagrantVM(connectionBuilder: ConnectionBuilder): CompletableFuture<LanguageRuntimeConfiguration?> {
    val languageRuntimeConfiguration = model.languageConfigForIntrospection
    val introspectionFuture = CompletableFuture.completedFuture(languageRuntimeConfiguration)
    val languageConfig = languageRuntimeConfiguration ?: return introspectionFuture
    val runtimeType = languageConfig.getRuntimeType() ?: return introspectionFuture
    val introspector = runtimeType.createIntrospector(languageConfig) ?: return introspectionFuture
    val textProvider = object : SshTargetIntrospectable.TextProvider {
      override fun printlnText(@Nls text: String) = text.println(ConsoleViewContentType.NORMAL_OUTPUT)

      override fun printlnSystemText(@Nls text: String) = text.println(ConsoleViewContentType.SYSTEM_OUTPUT)

      override fun printlnError(@Nls text: String) = text.println(ConsoleViewContentType.ERROR_OUTPUT)

      // Each message is followed by a separate newline printed with the same content type, so
      // every call ends its own line.
      private fun @receiver:Nls String.println(type: ConsoleViewContentType) {
        console.print(this, type)
        console.print("\n", type)
      }
    }
    val introspectable = SshTargetIntrospectable(connectionBuilder, textProvider)
    return introspector.introspect(introspectable)
  }

  private fun finalizeIntrospection(modalityState: ModalityState) {
    // Runs on the UI thread under the captured modality, and fireStateChanged lets listeners see
    // that isComplete is now true.
    ApplicationManager.getApplication().invokeLater({
      introspectionFinished = true
      fireStateChanged()
    }, modalityState)
  }

  companion object {
    @JvmStatic
    val ID: KClass<VagrantIntrospectVirtualMachineStep> = VagrantIntrospectVirtualMachineStep::class
  }
}
