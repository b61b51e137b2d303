// Stand-in for the IDE platform's BrowseHierarchyActionBase: opens the hierarchy of the element at the caret through the language's provider.
package com.intellij.ide.hierarchy.actions;

import com.intellij.ide.hierarchy.HierarchyProvider;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * No update here: stays enabled without a provider, unlike the platform.
 */
public abstract class BrowseHierarchyActionBase extends AnAction {
  private final LanguageExtension<HierarchyProvider> myProviders;

  protected BrowseHierarchyActionBase(@NotNull String extensionPoint) {
    myProviders = new LanguageExtension<>(extensionPoint);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    HierarchyProvider provider = file == null ? null : myProviders.forLanguage(file.getLanguage());
    PsiElement target = provider == null ? null : provider.getTarget(e.getDataContext());
    if (target != null) provider.browserActivated(provider.createHierarchyBrowser(target));
  }
}
