// Stand-in for the IDE platform's SafeDeleteHandler: deletes elements after checking nothing else still uses them (uses found are
// shown as conflicts).
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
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
    java.util.List<PsiElement> all = new java.util.ArrayList<>(java.util.Arrays.asList(elementsToDelete));
    for (PsiElement element : elementsToDelete) {
      SafeDeleteProcessorDelegate delegate = delegateFor(element);
      java.util.Collection<PsiElement> additional = delegate == null ? null : delegate.getAdditionalElementsToDelete(element, all, false);
      if (additional != null) for (PsiElement e : additional) if (!all.contains(e)) all.add(e);
    }
    PsiElement[] allElements = all.toArray(PsiElement.EMPTY_ARRAY);
    for (PsiElement element : allElements) {
      SafeDeleteProcessorDelegate delegate = delegateFor(element);
      java.util.List<com.intellij.usageView.UsageInfo> usages = new java.util.ArrayList<>();
      if (delegate != null) {
        // The NonCodeUsageSearchInfo returned is dropped here, so text occurrences are never
        // searched; the platform uses it to find them in strings and comments.
        delegate.findUsages(element, allElements, usages);
        java.util.Collection<String> found = delegate.findConflicts(element, allElements);
        if (found != null) for (String conflict : found) conflicts.putValue(element, conflict);
      }
      else {
        SafeDeleteProcessor.findGenericElementUsages(element, usages, allElements, element.getUseScope());
      }
      for (com.intellij.usageView.UsageInfo usage : usages) {
        PsiElement usageElement = usage.getElement();
        if (usageElement == null || isInside(usageElement, allElements)) continue;
        PsiFile file = usageElement.getContainingFile();
        // Every outside use becomes a conflict in this stub; the platform lists such usages in its
        // own unsafe-usages dialog instead.
        conflicts.putValue(usageElement, name(element) + " is used in " + (file == null ? "?" : file.getName()));
      }
    }
    if (!conflicts.isEmpty() && !new ConflictsDialog(project, conflicts).showAndGet()) return;
    ApplicationManager.getApplication().runWriteAction(() -> {
      for (PsiElement element : allElements) {
        if (!element.isValid()) continue;
        SafeDeleteProcessorDelegate delegate = delegateFor(element);
        if (delegate != null) delegate.prepareForDeletion(element);
        if (element.isValid()) element.delete();
      }
    });
    if (successRunnable != null) successRunnable.run();
  }

  private static @Nullable SafeDeleteProcessorDelegate delegateFor(PsiElement element) {
    for (SafeDeleteProcessorDelegate delegate : SafeDeleteProcessorDelegate.EP_NAME.getExtensionList()) {
      if (delegate.handlesElement(element)) return delegate;
    }
    return null;
  }

  private static String name(PsiElement element) {
    return element instanceof com.intellij.psi.PsiNamedElement && ((com.intellij.psi.PsiNamedElement)element).getName() != null
           ? ((com.intellij.psi.PsiNamedElement)element).getName() : element.getText().split("\n")[0];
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
