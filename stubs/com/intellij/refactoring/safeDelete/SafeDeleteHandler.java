// Stand-in for the IDE platform's SafeDeleteHandler: deletes elements after checking nothing else still uses them (uses found are
// shown as conflicts).
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.ui.ConflictsDialog;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SafeDeleteHandler {
  private SafeDeleteHandler() { }

  public static void invoke(@NotNull Project project, PsiElement @NotNull [] elementsToDelete, boolean checkDelegates) {
    invoke(project, elementsToDelete, checkDelegates, null);
  }

  public static void invoke(@NotNull Project project, PsiElement @NotNull [] elementsToDelete, boolean checkDelegates,
                            @Nullable Runnable successRunnable) {
    MultiMap<PsiElement, String> conflicts = new MultiMap<>();
    for (PsiElement element : elementsToDelete) {
      for (PsiReference reference : ReferencesSearch.search(element).findAll()) {
        PsiElement usage = reference.getElement();
        if (!isInside(usage, elementsToDelete)) {
          PsiFile file = usage.getContainingFile();
          conflicts.putValue(usage, element.getText().split("\n")[0] + " is used in " + (file == null ? "?" : file.getName()));
        }
      }
    }
    if (!conflicts.isEmpty() && !new ConflictsDialog(project, conflicts).showAndGet()) return;
    ApplicationManager.getApplication().runWriteAction(() -> {
      for (PsiElement element : elementsToDelete) {
        if (element.isValid()) element.delete();
      }
    });
    if (successRunnable != null) successRunnable.run();
  }

  private static boolean isInside(PsiElement usage, PsiElement[] elements) {
    for (PsiElement element : elements) {
      for (PsiElement e = usage; e != null; e = e.getParent()) {
        if (e == element) return true;
      }
    }
    return false;
  }
}
