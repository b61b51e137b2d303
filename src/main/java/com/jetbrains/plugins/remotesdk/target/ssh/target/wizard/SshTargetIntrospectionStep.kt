package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.execution.target.TargetEnvironmentWizardStepKt
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.ssh.connectionBuilder
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.SwingUtilities

/**
 * Connects to the chosen server and lets the language runtime's introspector look at it, showing
 * what it runs; the last step follows once it has finished.
 */
class SshTargetIntrospectionStep(model: SshTargetWizardModel) : SshTargetStepBase(model) {
  /**
   * Written only on the EDT, through println.
   */
  private val console = JTextArea().apply { isEditable = false }
  /**
   * Volatile because it is written in _init and inside invokeLater and read by isComplete; the
   * value written in one place must be seen in the other.
   */
  @Volatile
  private var introspectionFinished = false

  override fun getStepId(): Any = ID

  /**
   * A chosen existing configuration skips the auth step, so Back skips it as well.
   */
  override fun getPreviousStepId(): Any = if (model.authStepHappened()) SshTargetAuthStep.ID else SshTargetConnectionStep.ID

  override fun getNextStepId(): Any = if (model.isCustomToolConfiguration) SshConfigureCustomToolStep.ID else SshTargetLanguageStep.ID

  override fun isComplete(): Boolean = introspectionFinished

  override fun createMainPanel(): JComponent = JPanel(BorderLayout()).apply {
    add(JScrollPane(console), BorderLayout.CENTER)
  }

  override fun getPreferredFocusedComponent(): JComponent = console

  override fun _init() {
    super._init()
    // With the auth step this is step 3 of 4; without it, step 2 of 3.
    val step = if (model.authStepHappened()) 3 else 2
    val total = if (model.authStepHappened()) 4 else 3
    stepDescription = TargetEnvironmentWizardStepKt.formatStepLabel(step, total,
                                                                    RemoteSdkBundle.message("sst.target.introspection.step.description"))
    // Cleared each time the step is shown, so Next stays off while introspection runs again.
    introspectionFinished = false
    // Captured on the EDT so the completion below still runs while the modal wizard is open.
    val modalityState = ModalityState.current()
    AppExecutorUtil.getAppExecutorService().execute {
      try {
        introspect()
      }
      catch (e: Exception) {
        // A failure is shown in the console, not thrown; the step still completes through finally.
        println(RemoteSdkBundle.message("sst.target.introspection.step.failed.0", e.message ?: e.toString()))
      }
      finally {
        // Runs after success, failure and the no-language return alike, so Next always turns on
        // once the work ends.
        ApplicationManager.getApplication().invokeLater({
                                                          introspectionFinished = true
                                                          fireStateChanged()
                                                        }, modalityState)
      }
    }
  }

  private fun introspect() {
    val credentials = model.connectionData.resultingSshUiData?.copyToCredentials()
                      ?: throw IllegalStateException(
                        RemoteSdkBundle.message("sst.target.connection.step.validation.dialog.message.no.configuration.selected"))
    println(RemoteSdkBundle.message("sst.target.introspection.step.connecting.to.0", model.connectionData.resultingCredentialsLine))
    val connectionBuilder = credentials.connectionBuilder(model.project)
    // Connects before introspection, so a connection failure is reported on its own, before any
    // command runs.
    connectionBuilder.connect()
    println(RemoteSdkBundle.message("sst.target.introspection.step.connected"))
    val languageConfig = model.languageConfigForIntrospection
    val runtimeType = model.languageType
    // The configuration comes from the same type's createDefaultConfig, so it matches the type
    // parameter the cast assumes.
    @Suppress("UNCHECKED_CAST")
    val introspector = (runtimeType as com.intellij.execution.target.LanguageRuntimeType<com.intellij.execution.target.LanguageRuntimeConfiguration>?)
      ?.let { type -> languageConfig?.let { type.createIntrospector(it) } }
    if (introspector == null) {
      println(RemoteSdkBundle.message("sst.target.introspection.step.no.language"))
      return
    }
    val textProvider = object : SshTargetIntrospectable.TextProvider {
      override fun printlnText(text: String) = println(text)
      override fun printlnSystemText(text: String) = println(text)
      override fun printlnError(text: String) = println(text)
    }
    // get() blocks this pooled thread until introspection ends, so "finished" and the finally
    // block come after it.
    introspector.introspect(SshTargetIntrospectable(connectionBuilder, textProvider)).get()
    println(RemoteSdkBundle.message("sst.target.introspection.step.finished"))
  }

  private fun println(text: String) {
    // Called from the pooled thread; queuing onto the EDT keeps Swing access there and keeps the
    // lines in order.
    SwingUtilities.invokeLater { console.append(text + "\n") }
  }

  /**
   * Nothing to commit; introspection writes into the model's runtime configuration.
   */
  override fun doCommit(commitType: AbstractWizardStepEx.CommitType?) = Unit

  companion object {
    @JvmStatic
    val ID: Any = SshTargetIntrospectionStep::class
  }
}
