/*
 * Edits package names in a table through one text field with package-name completion, which is
 * built against the default project. The same field serves every cell. Starting an edit loads it
 * with that cell's value, and stopping returns whatever text the field holds.
 */
package com.jetbrains.php

import com.intellij.openapi.project.ProjectManager
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.jetbrains.php.composer.ComposerCreateProjectForm
import java.awt.Component
import javax.swing.AbstractCellEditor
import javax.swing.JTable
import javax.swing.table.TableCellEditor

internal class PhpComposerPackageNameCellEditor : AbstractCellEditor(), TableCellEditor {
  private val myEditor: TextFieldWithCompletion = TextFieldWithCompletion(ProjectManager.getInstance().defaultProject,
                                                                         ComposerCreateProjectForm.createPackageCompletionProvider(),
                                                                         "", true, true, true)

  override fun getCellEditorValue(): String {
    return myEditor.text
  }

  /**
   * The shared field is loaded with the incoming cell value each time editing starts.
   */
  override fun getTableCellEditorComponent(table: JTable?, value: Any?, isSelected: Boolean, row: Int, column: Int): Component = myEditor.also { it.setText(value?.toString() ?: "") }
}
