// Stand-in for the IDE platform's RenamePsiElementProcessor: how an element is renamed (its references found, conflicts checked, the
// element and its references changed); chosen per element from the renamePsiElementProcessor extensions.
package com.intellij.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class RenamePsiElementProcessor {
  public static final ExtensionPointName<RenamePsiElementProcessor> EP_NAME = ExtensionPointName.create("com.intellij.renamePsiElementProcessor");

  public static final RenamePsiElementProcessor DEFAULT = new RenamePsiElementProcessor() {
    @Override
    public boolean canProcessElement(@NotNull PsiElement element) {
      return true;
    }

    /** A file or folder cannot take the name of another entry of its folder. */
    @Override
    public void findExistingNameConflicts(@NotNull PsiElement element, @NotNull String newName, @NotNull MultiMap<PsiElement, String> conflicts) {
      com.intellij.openapi.vfs.VirtualFile file = element instanceof com.intellij.psi.PsiFileSystemItem item ? item.getVirtualFile() : null;
      com.intellij.openapi.vfs.VirtualFile folder = file == null ? null : file.getParent();
      if (folder != null && !newName.equals(file.getName()) && folder.findChild(newName) != null) {
        conflicts.putValue(element, com.intellij.refactoring.RefactoringBundle.message("0.already.contains.a.1", folder.getPath(), newName));
      }
    }
  };

  private boolean mySearchInComments;
  private boolean mySearchForTextOccurrences;

  public abstract boolean canProcessElement(@NotNull PsiElement element);

  public static @NotNull RenamePsiElementProcessor forElement(@NotNull PsiElement element) {
    for (RenamePsiElementProcessor processor : EP_NAME.getExtensionList()) {
      if (processor.canProcessElement(element)) return processor;
    }
    return DEFAULT;
  }

  public static @NotNull List<RenamePsiElementProcessor> allForElement(@NotNull PsiElement element) {
    List<RenamePsiElementProcessor> result = new java.util.ArrayList<>();
    for (RenamePsiElementProcessor processor : EP_NAME.getExtensionList()) {
      if (processor.canProcessElement(element)) result.add(processor);
    }
    if (result.isEmpty()) result.add(DEFAULT);
    return result;
  }

  public @NotNull Collection<PsiReference> findReferences(@NotNull PsiElement element, @NotNull SearchScope searchScope,
                                                          boolean searchInCommentsAndStrings) {
    return ReferencesSearch.search(element, searchScope).findAll();
  }

  /** Renames the element and points the usages' references at the new name. */
  public void renameElement(@NotNull PsiElement element, @NotNull String newName, UsageInfo @NotNull [] usages,
                            @Nullable RefactoringElementListener listener) throws IncorrectOperationException {
    RenameUtil.doRenameGenericNamedElement(element, newName, usages, listener);
  }

  public void findExistingNameConflicts(@NotNull PsiElement element, @NotNull String newName, @NotNull MultiMap<PsiElement, String> conflicts) {
  }

  public void findExistingNameConflicts(@NotNull PsiElement element, @NotNull String newName, @NotNull MultiMap<PsiElement, String> conflicts,
                                        @NotNull Map<PsiElement, String> allRenames) {
    findExistingNameConflicts(element, newName, conflicts);
  }

  public void prepareRenaming(@NotNull PsiElement element, @NotNull String newName, @NotNull Map<PsiElement, String> allRenames) {
  }

  public void prepareRenaming(@NotNull PsiElement element, @NotNull String newName, @NotNull Map<PsiElement, String> allRenames,
                              @NotNull SearchScope scope) {
    prepareRenaming(element, newName, allRenames);
  }

  public void findCollisions(@NotNull PsiElement element, @NotNull String newName, @NotNull Map<? extends PsiElement, String> allRenames,
                             @NotNull List<UsageInfo> result) {
  }

  /** The element actually renamed when the user asks to rename this one (null: none). */
  public @Nullable PsiElement substituteElementToRename(@NotNull PsiElement element, @Nullable Editor editor) {
    return element;
  }

  public @Nullable String getQualifiedNameAfterRename(@NotNull PsiElement element, @NotNull String newName, boolean nonJava) {
    return null;
  }

  public boolean isInplaceRenameSupported() {
    return true;
  }

  public boolean isToSearchInComments(@NotNull PsiElement element) {
    // Remembered per processor for every element here, DEFAULT included; the platform's base
    // method returns false and its setter does nothing.
    return mySearchInComments;
  }

  public void setToSearchInComments(@NotNull PsiElement element, boolean enabled) {
    mySearchInComments = enabled;
  }

  public boolean isToSearchForTextOccurrences(@NotNull PsiElement element) {
    return mySearchForTextOccurrences;
  }

  public void setToSearchForTextOccurrences(@NotNull PsiElement element, boolean enabled) {
    mySearchForTextOccurrences = enabled;
  }

  public boolean forcesShowPreview() {
    return false;
  }

  public @Nullable String getHelpID(PsiElement element) {
    // Always null here; the platform's base method returns a generic rename help ID.
    return null;
  }
}
