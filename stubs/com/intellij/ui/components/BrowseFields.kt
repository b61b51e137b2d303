// Stand-in for the IDE platform's Kotlin component helpers: a text field with a browse button that opens a file chooser.
package com.intellij.ui.components

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton

fun textFieldWithBrowseButton(project: Project?, browseDialogTitle: String?, fileChooserDescriptor: FileChooserDescriptor): TextFieldWithBrowseButton {
  val field = TextFieldWithBrowseButton()
  field.addBrowseFolderListener(browseDialogTitle, null, project, fileChooserDescriptor)
  return field
}
