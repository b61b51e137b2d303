// Stand-in for the IDE platform's AdditionalLibraryRootsProvider: adds libraries of roots to projects (descriptor extension additionalLibraryRootsProvider).
package com.intellij.openapi.roots;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AdditionalLibraryRootsProvider {
  public static final ExtensionPointName<AdditionalLibraryRootsProvider> EP_NAME = ExtensionPointName.create("com.intellij.additionalLibraryRootsProvider");

  public @NotNull Collection<SyntheticLibrary> getAdditionalProjectLibraries(@NotNull Project project) { return List.of(); }

  /** The roots to watch for changes: those of the libraries. */
  public @NotNull Collection<VirtualFile> getRootsToWatch(@NotNull Project project) {
    List<VirtualFile> roots = new ArrayList<>();
    // This stub watches only source roots; the platform also watches the libraries' binary roots.
    for (SyntheticLibrary library : getAdditionalProjectLibraries(project)) roots.addAll(library.getSourceRoots());
    return roots;
  }
}
