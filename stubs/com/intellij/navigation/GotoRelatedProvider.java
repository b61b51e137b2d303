// Stand-in for the IDE platform's GotoRelatedProvider: supplies the elements "go to related symbol" offers for a place.
package com.intellij.navigation;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;

public abstract class GotoRelatedProvider {
  public static final ExtensionPointName<GotoRelatedProvider> EP_NAME = ExtensionPointName.create("com.intellij.gotoRelatedProvider");

  public @NotNull List<? extends GotoRelatedItem> getItems(@NotNull PsiElement psiElement) { return Collections.emptyList(); }

  public @NotNull List<? extends GotoRelatedItem> getItems(@NotNull DataContext context) { return Collections.emptyList(); }
}
