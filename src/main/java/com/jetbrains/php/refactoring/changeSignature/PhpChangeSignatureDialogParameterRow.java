/*
 * Presents a row editor's parameter as three table columns: column 0 is the type code fragment,
 * column 1 is the name with its initializer text, and column 2 is the default-value code fragment;
 * any other index yields null.
 */
package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.util.ui.table.JBTableRow;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;

import org.jetbrains.annotations.Nullable;

class PhpChangeSignatureDialogParameterRow implements JBTableRow {
  final PhpChangeSignatureDialogParameterRowEditor owner;

  PhpChangeSignatureDialogParameterRow(PhpChangeSignatureDialogParameterRowEditor owner) {
    this.owner = owner;
  }

  @Nullable
  public Object getValueAt(int column) {
    switch (column) {
      case 0:
        return owner.phpItem.typeCodeFragment;
      case 1:
        return PhpFunctionCodeGenerator.getParameterNameWithInitializer(owner.phpItem.parameter, owner.phpItem.parameter.getName());
      case 2:
        return owner.phpItem.defaultValueCodeFragment;
      default:
        return null;
    }
  }
}
