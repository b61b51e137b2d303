/*
 * Edits a list of Composer dependencies as a two-column table of package name and version. The
 * version column holds a reference to the name column and reads each row's name through it. It
 * uses that name to decide whether the version cell may be edited and which versions to offer in
 * its combo box. New rows start with an empty name and the default version, and a row with an
 * empty name counts as empty.
 */
package com.jetbrains.php

import com.intellij.execution.util.ListTableWithButtons
import com.intellij.openapi.ui.ComboBoxTableRenderer
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import com.jetbrains.php.composer.ComposerCreateProjectForm
import com.jetbrains.php.composer.addDependency.ComposerPackage
import javax.swing.table.TableCellEditor
import kotlin.reflect.KMutableProperty1

class PhpComposerDependenciesTable : ListTableWithButtons<ComposerDependency>() {
  /**
   * Reading returns the table's current rows, and assigning replaces all rows through setValues.
   */
  var dependencies: List<ComposerDependency>
    get() = elements
    set(dependencies) = setValues(dependencies)
  override fun createListModel(): ListTableModel<ComposerDependency> {
    val nameColumnInfo = packageNameColumn(ComposerDependency::name)
    val versionColumnInfo = packageVersionColumn(nameColumnInfo, ComposerDependency::version)
    return ListTableModel(nameColumnInfo, versionColumnInfo)
  }

  private fun packageNameColumn(property: KMutableProperty1<ComposerDependency, String>) = PackageNameColumnInfo(property)

  private fun packageVersionColumn(nameColumnInfo: PackageNameColumnInfo, property: KMutableProperty1<ComposerDependency, String>): ColumnInfo<ComposerDependency, String> {
    return object : ColumnInfo<ComposerDependency, String>(null) {
      override fun valueOf(item: ComposerDependency) = property.get(item)

      /**
       * A version can only be picked once the row has a package name, because the version list is
       * looked up by that name.
       */
      override fun isCellEditable(item: ComposerDependency) = nameColumnInfo.valueOf(item).isNotEmpty()

      override fun getEditor(item: ComposerDependency): TableCellEditor {
        val packageName = nameColumnInfo.valueOf(item)
        // No package chosen yet, so there are no versions to offer
        if (packageName.isEmpty()) return ComboBoxTableRenderer(arrayOf<String>())

        // Versions are fetched anew each time editing starts, so they always match the name the
        // row holds at that moment.
        val packageVersions = ComposerCreateProjectForm.getPackageVersions(packageName)
        // A click count of 1 lets a single click open the version combo box.
        return ComboBoxTableRenderer(packageVersions.toTypedArray()).withClickCount(1)
      }

      override fun setValue(item: ComposerDependency, value: String) {
        property.set(item, value)
      }
    }
  }

  /**
   * The empty name makes isEmpty report the new row as empty until a package is entered.
   */
  override fun createElement() = ComposerDependency("", ComposerPackage.getDefaultVersion())

  override fun canDeleteElement(selection: ComposerDependency?) = true

  /**
   * The copy is a new object holding the same name and version, so editing it leaves the source
   * row unchanged.
   */
  override fun cloneElement(variable: ComposerDependency) = ComposerDependency(variable.name, variable.version)

  override fun isEmpty(element: ComposerDependency) = element.name.isEmpty()
}
