package com.jetbrains.plugins.remotesdk.target.vagrant

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.layout.CCFlags
import com.intellij.ui.layout.Row
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * The Vagrant instance folder row: a folder field; each folder typed or chosen is loaded at once.
 */
internal class VagrantTargetConfigurableInstanceFolderRow(private val configurable: VagrantTargetConfigurable) : (Row) -> Unit {
  override fun invoke(row: Row) {
    val field = TextFieldWithBrowseButton()
    field.addBrowseFolderListener(RemoteSdkBundle.message("vagrant.instance.folder.label"), null, configurable.project,
                                  FileChooserDescriptorFactory.createSingleFolderDescriptor())
    field.text = configurable.config.vagrantFolder.orEmpty()
    field.textField.document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = changed()
      override fun removeUpdate(e: DocumentEvent) = changed()
      override fun changedUpdate(e: DocumentEvent) = changed()

      private fun changed() {
        val folder = field.text.trim()
        configurable.config.vagrantFolder = folder.ifEmpty { null }
        if (folder.isNotEmpty()) configurable.vagrantSelected(folder, configurable.config.machineName)
      }
    })
    configurable.vagrantInstanceTextField = field
    with(row) { field(CCFlags.growX) }
  }
}
