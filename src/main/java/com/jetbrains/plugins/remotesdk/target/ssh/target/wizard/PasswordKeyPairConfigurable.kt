package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.openapi.options.DslConfigurableBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.remote.AuthType
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.layout.not
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetConnectionConfigurable.Companion.errorOnApplyIfEnabled
import java.io.File
import javax.swing.JPasswordField

/**
 * The auth step's form for a server the SSH agent could not log in to: a password, or a private key
 * file with its passphrase. Applying writes the choice into the connection data.
 */
internal class PasswordKeyPairConfigurable(private val project: Project, private val connectionData: ConnectionData) : DslConfigurableBase() {
  override fun createPanel(): DialogPanel = panel {
    lateinit var passwordChosen: Cell<JBRadioButton>
    buttonsGroup {
      row(RemoteSdkBundle.message("sst.target.auth.step.label.authentication.type")) {
        passwordChosen = radioButton(RemoteSdkBundle.message("sst.target.auth.step.radio.password"), AuthType.PASSWORD)
        radioButton(RemoteSdkBundle.message("sst.target.auth.step.radio.key.pair"), AuthType.KEY_PAIR)
      }
    }.bind(connectionData::authType)
    rowsRange {
      row(RemoteSdkBundle.message("sst.target.auth.step.label.password")) {
        // An empty field is stored as null, and null is shown as an empty field.
        cell(JPasswordField())
          .bind({ String(it.password).ifEmpty { null } }, { field, value -> field.text = value.orEmpty() },
                connectionData::password.toMutableProperty())
          .horizontalAlign(HorizontalAlign.FILL)
          .errorOnApplyIfEnabled(RemoteSdkBundle.message("sst.target.auth.step.validation.password.not.provided")) { it.password.isEmpty() }
      }
    }.visibleIf(passwordChosen.selected).enabledIf(passwordChosen.selected)
    rowsRange {
      row(RemoteSdkBundle.message("sst.target.auth.step.label.private.key.file")) {
        textField()
          .bind({ it.text.trim().ifEmpty { null } }, { field, value -> field.text = value.orEmpty() },
                connectionData::privateKeyFile.toMutableProperty())
          .horizontalAlign(HorizontalAlign.FILL)
          .errorOnApplyIfEnabled(RemoteSdkBundle.message("sst.target.auth.step.validation.private.key.file.not.found")) {
            // A blank path fails, and so does a path naming a folder or nothing at all.
            it.text.isBlank() || !File(it.text.trim()).isFile
          }
      }
      row(RemoteSdkBundle.message("sst.target.auth.step.label.passphrase")) {
        // No check on the passphrase, so it may stay empty; empty is stored as null.
        cell(JPasswordField())
          .bind({ String(it.password).ifEmpty { null } }, { field, value -> field.text = value.orEmpty() },
                connectionData::passphrase.toMutableProperty())
          .horizontalAlign(HorizontalAlign.FILL)
      }
    }.visibleIf(!passwordChosen.selected).enabledIf(!passwordChosen.selected)
  }
}
