/*
 * Adds the project's PHP include-path roots as one extra synthetic library named "PHP", using the
 * library-folder icon. It returns nothing for the default project or when PhpIncludePathManager
 * reports no roots.
 */
package com.jetbrains.php.config.library;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpNonRuntimeLibraryRootsProvider extends AdditionalLibraryRootsProvider {
  private static final Logger LOG = Logger.getInstance(PhpNonRuntimeLibraryRootsProvider.class);

  @Override
  public @NotNull Collection<SyntheticLibrary> getAdditionalProjectLibraries(@NotNull Project project) {
    // The default project is only a settings template, so it gets no libraries.
    if (project.isDefault()) {
      return Collections.emptyList();
    }
    List<VirtualFile> libraryRoots = PhpIncludePathManager.getInstance(project).getRoots();
    LOG.trace("Php non-runtime library roots reported: \n" + libraryRoots);
    if (libraryRoots.isEmpty()) {
      return Collections.emptyList();
    }
    // Roots whose files are no longer valid, such as deleted directories, are dropped before the
    // library is built.
    libraryRoots = ContainerUtil.filter(libraryRoots, root -> root.isValid());
    return Collections.singletonList(new PhpSyntheticLibrary(libraryRoots, "PHP", AllIcons.Nodes.PpLibFolder));
  }
}
