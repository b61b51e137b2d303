/*
 * Helpers for validating a Drupal install directory, checking saved settings, posting
 * notifications and finding a hook base name. Path checks go from validateDrupalFolder to
 * validateDrupalInstallation, and isValid applies them to a stored settings state. getHookBaseName
 * maps a file to the base name of the nearest module, profile, engine, theme or info file at or
 * above it. It can cache the result for each directory in a map the caller supplies.
 */
package com.jetbrains.php.drupal;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.config.library.PhpIncludePathManager;
import com.jetbrains.php.drupal.settings.DrupalDataService;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DrupalUtil {

  /**
   * Suffixes recognised by getHookBaseName, which tries them in the order module, profile, engine,
   * theme, info.
   */
  public static final @NonNls String MODULE_FILE_EXTENSION = ".module";

  public static final @NonNls String ENGINE_FILE_EXTENSION = ".engine";
  public static final @NonNls String PROFILE_FILE_EXTENSION = ".profile";
  public static final @NonNls String THEME_FILE_EXTENSION = ".theme";
  public static final @NonNls String INFO_FILE_EXTENSION = ".info";

  private DrupalUtil() {
  }

  /**
   * An empty or whitespace path fails early with the generic message. Otherwise the path is
   * refreshed in the local file system so newly created folders are found, and a path that does
   * not resolve becomes null, which the next method rejects.
   */
  public static @Nullable @NlsContexts.DialogMessage String validateDrupalFolder(String path, @Nullable DrupalVersion version) {
    if (StringUtil.isEmptyOrSpaces(path)) {
      return DrupalBundle.message("drupal.validate.directory.message");
    }

    final VirtualFile dir = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    return validateDrupalInstallation(dir, version);
  }

  /**
   * Returns null when valid, otherwise an error message. The directory needs "modules" and "sites"
   * children, and a given version adds a check: 6 and 7 need "includes", 8 and 9 need "core". A
   * null version checks only the shared layout.
   */
  @Contract("null, _ -> !null")
  public static @Nullable @NlsContexts.DialogMessage String validateDrupalInstallation(@Nullable VirtualFile dir, @Nullable DrupalVersion version) {
    if (dir == null || !dir.isDirectory() ||
        VfsUtil.findRelativeFile(dir, "modules") == null ||
        VfsUtil.findRelativeFile(dir, "sites") == null
      ) {
      return DrupalBundle.message("drupal.validate.directory.message");
    }

    if (version == null) return null;
    switch (version) {
      case SIX:
      case SEVEN:
        if (VfsUtil.findRelativeFile(dir, "includes") == null) {
          return DrupalBundle.message("drupal.validate.directory.message.6.7");
        }
        break;
      case EIGHT:
      case NINE:
        if (VfsUtil.findRelativeFile(dir, "core") == null) {
          return DrupalBundle.message("drupal.validate.directory.message.8");
        }
        break;
      default:
        // Reached only by a version constant not handled by the cases above.
        throw new IllegalStateException("Unknown drupal version: " + version);
    }

    return null;
  }

  /**
   * A disabled state counts as valid because nothing has to be checked. An enabled state needs a
   * stored number that matches a known version (e.g. 10 gives false) and a path that passes
   * validation for that version.
   */
  public static boolean isValid(DrupalDataService.State state) {
    if (!state.isEnabled()) return true;

    DrupalVersion version = DrupalVersion.getFromNumber(state.getVersion());
    if (version == null) return false;

    String error = validateDrupalFolder(state.getDrupalPath(), version);
    return error == null;
  }

  /**
   * Builds a suggestion-type notification in the Drupal group and creates each action from the
   * notification itself, so an action can refer to it; project may be null.
   */
  public static void notifyGlobally(@Nullable Project project, @NlsContexts.NotificationTitle String title, @NlsContexts.NotificationContent String content, NotificationType type,
                                    Function<Notification, AnAction>... actions) {
    Notification notification = new Notification(DrupalBundle.NOTIFICATION_ID, title, content, type);
    notification.setSuggestionType(true);
    for (Function<Notification, AnAction> action : actions) {
      notification.addAction(action.apply(notification));
    }

    notification.notify(project);
  }

  /**
   * First tries the file's own name, e.g. "foo.module" gives "foo". Otherwise it walks up parent
   * directories while they stay in the project or its PHP include roots, returning the base name
   * of the first child file with a known suffix. The cache maps a directory to its base name, or
   * to "" when it has none, so later walks skip rescanning it.
   */
  public static @Nullable String getHookBaseName(VirtualFile file,
                                                 @Nullable Map<VirtualFile, String> dirToHookBaseNameCache,
                                                 @NotNull Project project) {
    if (file == null) return null;

    String name = getHookBaseName(file.getName());
    if (name != null) return name;

    ProjectFileIndex projectFileIndex = ProjectFileIndex.getInstance(project);
    PhpIncludePathManager includePathManager = PhpIncludePathManager.getInstance(project);
    List<VirtualFile> includeRoots = includePathManager.getRoots();
    VirtualFile dir = file;
    while (true) {
      // A walk up a deep tree can be long, so cancellation is checked at each step.
      ProgressManager.checkCanceled();

      dir = dir.getParent();
      if (dir == null) return null;

      // The search stops at the first directory outside the project and its include roots instead
      // of climbing further.
      if (!PhpIncludePathManager.isInProject(dir, projectFileIndex, includeRoots)) return null;

      if (dirToHookBaseNameCache != null) {
        String cachedName = dirToHookBaseNameCache.get(dir);
        if (cachedName != null) {
          // An empty entry marks a directory already scanned without a match, so the walk moves on
          // to its parent.
          if (cachedName.isEmpty()) continue;
          return cachedName;
        }
      }

      // When a directory holds several matching files, the order returned by getChildren decides
      // which one wins.
      for (VirtualFile child : dir.getChildren()) {
        if (child.isDirectory()) continue;

        ProgressManager.checkCanceled();
        String fileName = getHookBaseName(child.getName());
        if (fileName != null) {
          if (dirToHookBaseNameCache != null) {
            dirToHookBaseNameCache.put(dir, fileName);
          }
          return fileName;
        }
      }

      if (dirToHookBaseNameCache != null) {
        dirToHookBaseNameCache.put(dir, "");
      }
    }
  }

  /**
   * Strips the first matching suffix, or returns null; e.g. "views.info" gives "views", while
   * "a.module.php" gives null.
   */
  private static @Nullable String getHookBaseName(String fileName) {
    String[] suffixes = {MODULE_FILE_EXTENSION, PROFILE_FILE_EXTENSION, ENGINE_FILE_EXTENSION, THEME_FILE_EXTENSION, INFO_FILE_EXTENSION};

    for (String suffix : suffixes) {
      if (fileName.endsWith(suffix)) {
        return fileName.substring(0, fileName.length() - suffix.length());
      }
    }

    return null;
  }
}
