// Stand-in for the IDE platform's ParameterTableModelItemBase: a row of the change-signature parameter table.
package com.intellij.refactoring.changeSignature;

import com.intellij.psi.PsiCodeFragment;
import org.jetbrains.annotations.NotNull;

public abstract class ParameterTableModelItemBase<P extends ParameterInfo> {
  public final @NotNull P parameter;
  public final PsiCodeFragment typeCodeFragment;
  public final PsiCodeFragment defaultValueCodeFragment;

  protected ParameterTableModelItemBase(@NotNull P parameter, PsiCodeFragment typeCodeFragment, PsiCodeFragment defaultValueCodeFragment) {
    this.parameter = parameter;
    this.typeCodeFragment = typeCodeFragment;
    this.defaultValueCodeFragment = defaultValueCodeFragment;
  }

  public abstract boolean isEllipsisType();
}
