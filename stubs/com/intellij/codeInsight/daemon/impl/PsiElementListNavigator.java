// Stand-in for the IDE platform's PsiElementListNavigator: goes to one of several targets (without a screen, to the first that can be navigated to).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.psi.NavigatablePsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.MouseEvent;

public final class PsiElementListNavigator {
  private PsiElementListNavigator() { }

  public static <T extends NavigatablePsiElement> void openTargets(@Nullable MouseEvent e, T @NotNull [] targets, @NotNull String title,
                                                                  @Nullable String findUsagesTitle,
                                                                  @NotNull PsiElementListCellRenderer<? super T> listRenderer) {
    // The event, titles and renderer are ignored; the platform offers a chooser popup when there
    // are several targets.
    for (T target : targets) {
      if (target.canNavigate()) {
        target.navigate(true);
        return;
      }
    }
  }

  public static void openTargets(@Nullable MouseEvent e, NavigatablePsiElement @NotNull [] targets, @NotNull String title,
                                 @Nullable String findUsagesTitle,
                                 @NotNull javax.swing.ListCellRenderer<? super NavigatablePsiElement> listRenderer) {
    for (NavigatablePsiElement target : targets) {
      if (target.canNavigate()) {
        target.navigate(true);
        return;
      }
    }
  }
}
