// Stand-in for the IDE platform's AbstractTreeStructure: the model behind a tree (root, children, parents, descriptors).
package com.intellij.ide.util.treeView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTreeStructure {
  public abstract @NotNull Object getRootElement();

  public abstract Object @NotNull [] getChildElements(@NotNull Object element);

  public abstract @Nullable Object getParentElement(@NotNull Object element);

  public abstract @NotNull NodeDescriptor<?> createDescriptor(@NotNull Object element, @Nullable NodeDescriptor<?> parentDescriptor);

  public abstract void commit();

  public abstract boolean hasSomethingToCommit();

  /** Commits what the structure reads from; done at once here. */
  public @NotNull com.intellij.openapi.util.ActionCallback asyncCommit() {
    if (hasSomethingToCommit()) commit();
    return com.intellij.openapi.util.ActionCallback.DONE;
  }

  /** Commits the project's documents, as structures that read PSI do before building nodes. */
  protected static @NotNull com.intellij.openapi.util.ActionCallback asyncCommitDocuments(@NotNull com.intellij.openapi.project.Project project) {
    com.intellij.psi.PsiDocumentManager.getInstance(project).commitAllDocuments();
    return com.intellij.openapi.util.ActionCallback.DONE;
  }

  /** Whether children may be computed off the event thread. */
  public boolean isToBuildChildrenInBackground(@NotNull Object element) {
    return false;
  }

  public boolean isAlwaysLeaf(@NotNull Object element) {
    return false;
  }

  public boolean isValid(@NotNull Object element) {
    return true;
  }
}
