/*
 * Offers a PhpSpec stub directory bundled with the plugin as a PHP library root for the project.
 * Each early exit returns an empty stream: PhpSpec disabled, the resource missing or not a
 * directory, or the project already holding its own Subject wrapper outside that directory. The
 * index query needs an initialized project that is not in dumb mode, which the assertions check.
 */
package com.jetbrains.php.phpspec.library;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.library.PhpLibraryRootProvider;
import com.jetbrains.php.phpspec.PhpSpecSettingsManager;

import java.net.URL;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class PhpSpecLibraryRootProvider implements PhpLibraryRootProvider {
  private static final String PATH = "/phpspec_stub/";

  @Override
  public @NotNull Stream<VirtualFile> getLibraryRoots(@NotNull Project project) {
    if (!PhpSpecSettingsManager.getInstance(project).isEnabled()) {
      return Stream.empty();
    }

    // The leading slash makes the path absolute on the class path rather than relative to this
    // class's package.
    final URL url = PhpSpecLibraryRootProvider.class.getResource(PATH);
    if (url == null) {
      return Stream.empty();
    }

    final VirtualFile directory = VfsUtil.findFileByURL(url);
    if (directory == null || !directory.isDirectory()) {
      return Stream.empty();
    }

    assert project.isInitialized() : "Providers should be invoked after project initialization";
    assert !DumbService.getInstance(project).isDumb() : "Providers should not be run in dumb mode";

    // A Subject class counts as the user's own only if it declares shouldReturn, has a file, and
    // that file lies outside the stub directory. Copies inside the stubs are skipped, so the stubs
    // never rule themselves out.
    boolean userLibraryWrapperExists = PhpIndex.getInstance(project).getAnyByFQN("\\PhpSpec\\Wrapper\\Subject").stream()
        .filter(wrapper -> wrapper.findOwnMethodByName("shouldReturn") != null && wrapper.getContainingFile() != null)
        .map(wrapper -> wrapper.getContainingFile().getVirtualFile())
        .anyMatch(file -> file != null && !VfsUtilCore.isAncestor(directory, file, false));
    if (userLibraryWrapperExists) {
      return Stream.empty(); // conflicts with the same classes from library
    }

    return Stream.of(directory);
  }

  @Override
  public boolean isRuntime() {
    return false;
  }
}
