// Stand-in for the IDE platform's FindUsagesHandlerFactory: the "findUsagesHandlerFactory" project extension making handlers per element.
package com.intellij.find.findUsages;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FindUsagesHandlerFactory {
  /** A project-level point: get the factories with {@code EP_NAME.getExtensionList(project)}. */
  public static final ExtensionPointName<FindUsagesHandlerFactory> EP_NAME =
    new ExtensionPointName<>("com.intellij.findUsagesHandlerFactory");

  public enum OperationMode {
    HIGHLIGHT_USAGES,
    USAGES_WITH_DEFAULT_OPTIONS,
    DEFAULT
  }

  public abstract boolean canFindUsages(@NotNull PsiElement element);

  public abstract @Nullable FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, boolean forHighlightUsages);

  public @Nullable FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, @NotNull OperationMode operationMode) {
    return createFindUsagesHandler(element, operationMode == OperationMode.HIGHLIGHT_USAGES);
  }
}
