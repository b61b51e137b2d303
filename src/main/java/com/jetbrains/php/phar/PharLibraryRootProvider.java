/*
 * Reports the manager's non-excluded phars to the platform as at most one synthetic library under
 * PHAR_LIBRARY_NAME. The default project is skipped, and files that are no longer valid are
 * filtered out.
 */
package com.jetbrains.php.phar;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.library.PhpSyntheticLibrary;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PharLibraryRootProvider extends AdditionalLibraryRootsProvider {

  private static final Logger LOG = Logger.getInstance(PharLibraryRootProvider.class);

  @NotNull
  @Override
  public Collection<SyntheticLibrary> getAdditionalProjectLibraries(@NotNull Project project) {
    if (project.isDefault()) {
      return Collections.emptyList();
    }
    Collection<VirtualFile> files = PharLibraryManager.getInstance(project).getPhars();
    LOG.trace("Phar files reported: \n" + files);
    // Files can become invalid between collection and this call; if none remain, no library is
    // reported rather than an empty one.
    files = ContainerUtil.filter(files, f -> f.isValid());
    return files.isEmpty()
           ? Collections.emptyList()
           : Collections.singletonList(new PhpSyntheticLibrary(files, PharLibraryManager.PHAR_LIBRARY_NAME, null));
  }
}
