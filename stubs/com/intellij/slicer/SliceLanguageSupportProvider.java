// Stand-in for the IDE platform's SliceLanguageSupportProvider: the "lang.sliceProvider" extension doing data-flow slices for a language.
package com.intellij.slicer;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SliceLanguageSupportProvider {
  LanguageExtension<SliceLanguageSupportProvider> EXTENSION = new LanguageExtension<>("com.intellij.lang.sliceProvider");

  @NotNull SliceUsage createRootUsage(@NotNull PsiElement element, @NotNull SliceAnalysisParams params);

  @Nullable PsiElement getExpressionAtCaret(@NotNull PsiElement atCaret, boolean dataFlowToThis);

  @NotNull PsiElement getElementForDescription(@NotNull PsiElement element);

  @NotNull SliceUsageCellRendererBase getRenderer();

  void startAnalyzeLeafValues(@NotNull AbstractTreeStructure structure, @NotNull Runnable finalRunnable);

  void startAnalyzeNullness(@NotNull AbstractTreeStructure structure, @NotNull Runnable finalRunnable);

  void registerExtraPanelActions(@NotNull DefaultActionGroup group, @NotNull SliceTreeBuilder builder);
}
