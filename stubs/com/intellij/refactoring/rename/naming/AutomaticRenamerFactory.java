// Stand-in for the IDE platform's AutomaticRenamerFactory: offers renaming related elements along with the renamed one
// (automaticRenamerFactory extensions).
package com.intellij.refactoring.rename.naming;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface AutomaticRenamerFactory {
  ExtensionPointName<AutomaticRenamerFactory> EP_NAME = ExtensionPointName.create("com.intellij.automaticRenamerFactory");

  boolean isApplicable(@NotNull PsiElement element);

  @Nullable String getOptionName();

  boolean isEnabled();

  void setEnabled(boolean enabled);

  @NotNull AutomaticRenamer createRenamer(PsiElement element, String newName, Collection<UsageInfo> usages);
}
