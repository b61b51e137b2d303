/*
 * Derives candidate namespaces for a directory from source folders across every module in the
 * project. Each source folder that contains the directory contributes its prefix joined with the
 * relative path, with slashes turned into backslashes. The collected names are then sorted.
 */
package com.jetbrains.php.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpNamespaceByPsrProvider implements PhpNamespaceProvider {

  public static final PhpNamespaceByPsrProvider INSTANCE = new PhpNamespaceByPsrProvider();

  private PhpNamespaceByPsrProvider() {
  }

  @Override
  public List<String> suggestNamespaces(@NotNull PsiDirectory directory) {
    Project project = directory.getProject();
    Module[] modules = ModuleManager.getInstance(project).getModules();
    // One entry is added per matching source folder. Nested or shared folders can add duplicates,
    // which are not removed here.
    List<String> namespaces = new SmartList<>();
    for (Module module : modules) {
      ContentEntry[] contentEntries = ModuleRootManager.getInstance(module).getContentEntries();
      for (ContentEntry entry : contentEntries) {
        SourceFolder[] sourceFolders = entry.getSourceFolders();
        for (SourceFolder folder : sourceFolders) {
          String namespace = suggestNamespace(folder, directory.getVirtualFile().getPath());
          if (namespace != null) {
            namespaces.add(namespace);
          }
        }
      }
    }
    ContainerUtil.sort(namespaces);
    return namespaces;
  }

  @Nullable
  public static String suggestNamespace(@NotNull SourceFolder folder, @NotNull String directory) {
    VirtualFile file = folder.getFile();
    if (file == null || !FileUtil.startsWith(directory, file.getPath())) {
      return null;
    }
    // Example: folder /p/src with prefix App and directory /p/src/Http/Controllers give
    // "Http/Controllers", then "App\Http\Controllers". A directory equal to the folder gives
    // "App", and no prefix gives "Http\Controllers".
    String directoryRelative = getRelativeDirectory(file, directory);
    if (directoryRelative == null) {
      return null;
    }
    StringBuilder path = new StringBuilder();
    String prefix = PhpDirectoryByPsrProvider.getFolderPrefix(folder);
    // A separator is added only when both the prefix and the relative path are non-empty, so no
    // trailing "App\" appears.
    if (StringUtil.isNotEmpty(prefix)) {
      path.append(prefix);
      if (StringUtil.isNotEmpty(directoryRelative)) {
        path.append("\\");
      }
    }
    path.append(StringUtil.replace(directoryRelative, "/", "\\"));
    return path.toString();
  }

  @Nullable
  private static String getRelativeDirectory(@NotNull VirtualFile file, @NotNull String directory) {
    String directoryRelative = FileUtil.getRelativePath(file.getPath(), directory, '/');
    // A path starting with ".." lies outside the source folder and cannot form a namespace.
    if (directoryRelative == null || directoryRelative.startsWith("..")) {
      return null;
    }
    // The same path comes back as ".", which is mapped to empty so the namespace is the prefix
    // alone.
    return directoryRelative.equals(".") ? "" : directoryRelative;
  }
}
