/*
 * Table column that reads and writes one string property of a ComposerDependency through
 * reflection, and lets every cell be edited.
 */
package com.jetbrains.php

import com.intellij.util.ui.ColumnInfo
import javax.swing.table.TableCellEditor
import kotlin.reflect.KMutableProperty1

class PackageNameColumnInfo(val property: KMutableProperty1<ComposerDependency, String>) :
  ColumnInfo<ComposerDependency, String>(null) {
  override fun valueOf(item: ComposerDependency): String = property.get(item)
  override fun isCellEditable(item: ComposerDependency): Boolean = true
  /**
   * A new editor instance is created on each call.
   */
  override fun getEditor(item: ComposerDependency): TableCellEditor = PhpComposerPackageNameCellEditor()
  override fun setValue(item: ComposerDependency, value: String) = property.set(item, value)
}
