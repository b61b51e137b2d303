// Stand-in for the IDE platform's IndexableSetContributor: adds roots outside the project's content to the indexes.
package com.intellij.util.indexing;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class IndexableSetContributor {
  public static final ExtensionPointName<IndexableSetContributor> EP_NAME = ExtensionPointName.create("com.intellij.indexedRootsProvider");

  /** Roots indexed for every project. */
  public abstract @NotNull Set<VirtualFile> getAdditionalRootsToIndex();

  /** Roots indexed for the given project. */
  public @NotNull Set<VirtualFile> getAdditionalProjectRootsToIndex(@NotNull Project project) { return Set.of(); }

  /** The roots every registered contributor adds for the project. */
  public static @NotNull Set<VirtualFile> getRootsToIndex(@NotNull Project project) {
    Set<VirtualFile> roots = new LinkedHashSet<>();
    for (IndexableSetContributor contributor : EP_NAME.getExtensionList()) {
      roots.addAll(contributor.getAdditionalRootsToIndex());
      roots.addAll(contributor.getAdditionalProjectRootsToIndex(project));
    }
    return roots;
  }
}
