// Stand-in for the IDE platform's CreateParameterInfoContext: what finding the call for new parameter info fills in.
package com.intellij.lang.parameterInfo;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface CreateParameterInfoContext extends ParameterInfoContext {
  Object[] getItemsToShow();

  void setItemsToShow(Object[] items);

  /** Shows the hint for the element, anchored at the offset, drawn by the handler. */
  void showHint(@NotNull PsiElement element, int offset, @NotNull ParameterInfoHandler handler);

  int getParameterListStart();
}
