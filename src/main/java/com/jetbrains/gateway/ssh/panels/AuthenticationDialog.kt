/*
 * Asks for an SSH password or key passphrase for one host and writes the entry into the supplied
 * SshUiData when the user confirms. The center panel is built from this dialog by
 * AuthenticationDialogCenterPanelContent, which lays out the shared passwordField and
 * saveOptionComboBox. The password and saveOption properties read those same components back. On
 * OK, a non-empty entry is copied according to the request kind, and the save option decides
 * whether it is stored, before saveAuthDataToPasswordSafe runs and the dialog closes.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsSafe
import com.intellij.remote.AuthType
import com.intellij.ssh.ui.SshPasswordPrompt
import com.intellij.ssh.ui.unified.SshUiData
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.jetbrains.gateway.GatewayBundle
import org.jetbrains.annotations.Nls
import javax.swing.BorderFactory
import javax.swing.JComponent

/**
 * A dialog that prompts the user for authentication data for the SSH connection.
 */
class AuthenticationDialog(
  @NlsSafe val host: String,
  val request: SshPasswordPrompt.Request?,
  private val sshUiData: SshUiData
) : DialogWrapper(null) {
  internal var passwordField: JBPasswordField = JBPasswordField()
  internal var saveOptionComboBox: ComboBox<SaveOption> = ComboBox(SaveOption.values()).apply {
    renderer = SaveOptionRenderer
    // Finding the default by its position in values() keeps the selection tied to the constant
    // even if the enum is reordered; with the current order the index is 0.
    selectedIndex = SaveOption.values().indexOf(SaveOption.SAVE_UNTIL_NEXT_RESTART)
  }

  /**
   * Each read copies the field's current characters into a new array.
   */
  val password: CharArray
    get() = passwordField.password

  /**
   * The cast holds because the combo box is filled only with SaveOption values.
   */
  val saveOption: SaveOption
    get() = saveOptionComboBox.model.selectedItem as AuthenticationDialog.SaveOption

  init {
    title = GatewayBundle.message("ssh.authentication")
    setOKButtonText(GatewayBundle.message("ssh.authenticate"))
    // DialogWrapper.init() builds the UI, so it runs after the fields above are initialized;
    // createCenterPanel can then use them.
    init()
  }

  override fun getPreferredFocusedComponent(): JComponent {
    return passwordField
  }

  override fun doOKAction() {
    // With an empty entry nothing is written, but the dialog still closes with OK.
    if (password.isNotEmpty()) {
      // the persistence remains, but the password is kept only in the IDE memory
      val savePassInMemory: Boolean = saveOption == SaveOption.SAVE_UNTIL_NEXT_RESTART

      // Requests that are neither Password nor Key, including null, skip both branches but still
      // reach saveAuthDataToPasswordSafe.
      if (request is SshPasswordPrompt.Request.Password) {
        // The store flag is the inverse of the in-memory choice, so SAVE_PERMANENTLY gives true.
        sshUiData.setStorePassword(!savePassInMemory)
        sshUiData.setPassword(String(password))
        sshUiData.setAuthType(AuthType.PASSWORD)
      } else if (request is SshPasswordPrompt.Request.Key) {
        sshUiData.setStorePassphrase(!savePassInMemory)
        sshUiData.setPassphrase(String(password))
        sshUiData.setAuthType(AuthType.KEY_PAIR)
        sshUiData.setPrivateKeyFile(request.keyFilePath.toString()) // set the key path, too
      }
      sshUiData.saveAuthDataToPasswordSafe()
    }
    super.doOKAction()
  }

  override fun createCenterPanel(): JComponent {
    val panel = panel(AuthenticationDialogCenterPanelContent(this))
      .withMinimumWidth(JBUI.scale(564))
    (panel as DialogPanel).border = BorderFactory.createEmptyBorder(0, 5, 0, 5)
    return panel
  }

  /**
   * The message is the text that SaveOptionRenderer shows for each entry.
   */
  enum class SaveOption(val message: @Nls String) {
    SAVE_UNTIL_NEXT_RESTART(GatewayBundle.message("save.until.next.restart")),
    SAVE_PERMANENTLY(GatewayBundle.message("save.permanently"))
  }
}
