// Stand-in for the IDE platform's FileReferenceQuickFixProvider: finds where an unresolved path segment would be created.
package com.intellij.codeInsight.daemon.quickFix;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class FileReferenceQuickFixProvider {
  private FileReferenceQuickFixProvider() { }

  /**
   * The deepest folder that the segments before this one resolve to (below the set's first context), with the unresolved
   * segments between it and this one as folders to create; null when the reference resolves or no context folder exists.
   */
  public static @Nullable NewFileLocation getNewFileLocation(@NotNull FileReference reference, @NotNull String newFileName,
                                                             boolean isDirectory) {
    if (reference.resolve() != null || newFileName.isEmpty()) return null;
    FileReferenceSet set = reference.getFileReferenceSet();
    PsiDirectory directory = null;
    for (PsiFileSystemItem context : set.computeDefaultContexts()) {
      if (context instanceof PsiDirectory) { directory = (PsiDirectory)context; break; }
    }
    if (directory == null) return null;
    List<String> subPath = new ArrayList<>();
    for (int i = 0; i < reference.getIndex(); i++) {
      String name = set.getReference(i).getCanonicalText();
      if (!subPath.isEmpty()) { subPath.add(name); continue; }
      if (name.equals(".")) continue;
      PsiDirectory next = name.equals("..") ? directory.getParentDirectory() : directory.findSubdirectory(name);
      if (next == null) subPath.add(name); else directory = next;
    }
    return new NewFileLocation(directory, subPath.toArray(String[]::new), newFileName);
  }
}
