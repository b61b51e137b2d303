package com.jetbrains.php.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suggests the directory of a namespace from the source folders and their PSR-4 package
 * prefixes: {@code App\Model\User} under a folder {@code src} with prefix {@code App} goes to
 * {@code src/Model/User}. The default provider falls back to the namespace path under the given
 * root when no source folder fits; the source-root provider does not.
 */
public final class PhpDirectoryByPsrProvider implements PhpDirectoryProvider {
  private static final PhpDirectoryByPsrProvider DEFAULT = new PhpDirectoryByPsrProvider(true);
  private static final PhpDirectoryByPsrProvider SOURCE_ROOTS = new PhpDirectoryByPsrProvider(false);

  private final boolean myFallBackToRoot;

  private PhpDirectoryByPsrProvider(boolean fallBackToRoot) {
    myFallBackToRoot = fallBackToRoot;
  }

  @NotNull
  public static PhpDirectoryProvider getDefaultProvider() {
    return DEFAULT;
  }

  @NotNull
  public static PhpDirectoryProvider getSourceRootProvide() {
    return SOURCE_ROOTS;
  }

  @Override
  @NotNull
  public List<String> suggestDirectories(@NotNull Project project, @NotNull VirtualFile modulesRootPath, @NotNull String selectedNamespaceName) {
    List<String> result = new SmartList<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
        for (SourceFolder folder : entry.getSourceFolders()) {
          String prefix = getFolderPrefix(folder);
          // A folder whose prefix does not contain the namespace cannot hold it. A folder with no
          // prefix accepts any namespace.
          if (!containsPrefix(prefix, selectedNamespaceName)) continue;
          String directory = suggestDirectory(prefix, folder.getFile(), selectedNamespaceName);
          // Folders that give the same path are offered once, in module and folder order.
          if (directory != null && !result.contains(directory)) {
            result.add(directory);
          }
        }
      }
    }
    // The fallback applies only when no source folder fits. Root /p with namespace \App\Model
    // gives /p/App/Model, and an empty namespace gives /p itself.
    if (result.isEmpty() && myFallBackToRoot) {
      String relative = trimSeparators(selectedNamespaceName).replace('\\', '/');
      result.add(relative.isEmpty() ? modulesRootPath.getPath() : modulesRootPath.getPath() + "/" + relative);
    }
    return result;
  }

  /** Without a source folder for it, the namespace goes under the folder whose subfolder fromDir is as fromNamespace's directory. */
  @Override
  @NotNull
  public List<String> suggestDirectories(@NotNull Project project, @NotNull String toNamespaceName, @NotNull VirtualFile fromDir,
                                         @Nullable String fromNamespace) {
    String from = trimSeparators(StringUtil.notNullize(fromNamespace));
    List<String> segments = StringUtil.split(from, "\\");
    VirtualFile root = fromDir;
    // Walks up one folder per segment, last segment first, while folder names match without case.
    // From /p/src/App/Model with App\Model this reaches /p/src. A mismatch sets root to null.
    for (int i = segments.size() - 1; i >= 0 && root != null; i--) root = root.getName().equalsIgnoreCase(segments.get(i)) ? root.getParent() : null;
    // a folder that is not named as its namespace (a flat folder) holds that namespace: a namespace inside it goes below the folder
    if (root == null && myFallBackToRoot && containsPrefix(from, toNamespaceName) && SOURCE_ROOTS.suggestDirectories(project, fromDir, toNamespaceName).isEmpty()) {
      // The target goes below fromDir, relative to fromNamespace: with App, /p/lib and App\Util
      // this gives /p/lib/Util.
      return new SmartList<>(suggestDirectory(from, fromDir, toNamespaceName));
    }
    // When the walk did not match, fromDir itself serves as the root.
    return suggestDirectories(project, root != null ? root : fromDir, toNamespaceName);
  }

  /** The folder's package prefix without leading and trailing backslashes ("" when it has none). */
  @NotNull
  public static String getFolderPrefix(@NotNull SourceFolder folder) {
    return trimSeparators(StringUtil.notNullize(folder.getPackagePrefix()));
  }

  /** Whether the namespace is the prefix or lies inside it; namespaces compare case-insensitively. */
  public static boolean containsPrefix(@NotNull String prefix, @NotNull String namespace) {
    String p = trimSeparators(prefix);
    String ns = trimSeparators(namespace);
    // An empty prefix contains every namespace.
    if (p.isEmpty()) return true;
    // Requiring the backslash keeps prefix App from containing Application.
    return ns.equalsIgnoreCase(p) || StringUtil.startsWithIgnoreCase(ns, p + "\\");
  }

  /** The part of the namespace after the prefix, or the whole namespace when it is not inside the prefix. */
  @NotNull
  public static String cutPrefix(@NotNull String namespace, @Nullable String prefix) {
    String ns = trimSeparators(namespace);
    // A namespace outside the prefix is returned whole, only trimmed.
    if (prefix == null || !containsPrefix(prefix, ns)) return ns;
    // containsPrefix has matched the prefix, ignoring case, so cutting by its length is exact.
    // App\Model\User with prefix App gives Model\User.
    return trimSeparators(ns.substring(trimSeparators(prefix).length()));
  }

  /** The directory of the namespace under a source folder with the given prefix. */
  @Nullable
  public static String suggestDirectory(@NotNull String prefix, @Nullable VirtualFile folder, @NotNull String namespace) {
    if (folder == null) return null;
    String relative = cutPrefix(namespace, prefix).replace('\\', '/');
    // A namespace equal to the prefix maps to the folder itself.
    return relative.isEmpty() ? folder.getPath() : folder.getPath() + "/" + relative;
  }

  @NotNull
  private static String trimSeparators(@NotNull String namespace) {
    // Trims blanks first, then one leading and one trailing backslash, so "\App\" gives "App".
    return StringUtil.trimEnd(StringUtil.trimStart(namespace.trim(), "\\"), "\\");
  }
}
