/*
 * Checks that the IDE maps Drupal source extensions to PHP, and for Drupal versions below 8 also
 * maps the info extension to INI, then offers to repair any wrong mappings. For each matcher set,
 * doCheckFileTypeAssociation asks getWrongMatchers which matchers resolve to a different file type
 * and lists them in a warning notification. The notification's action calls fixAssociation, which
 * re-runs getWrongMatchers and, inside a write action, moves each pattern from its current type to
 * the expected one.
 */
package com.jetbrains.php.drupal.init;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.drupal.DrupalBundle;
import com.jetbrains.php.drupal.DrupalUtil;
import com.jetbrains.php.drupal.DrupalVersion;
import com.jetbrains.php.drupal.settings.DrupalDataService;
import com.jetbrains.php.lang.PhpFileType;

import ini4idea.file.IniFileType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DrupalExtensionMappingChecker {

  private static final Logger LOG = Logger.getInstance(DrupalExtensionMappingChecker.class);

  /**
   * Extensions expected to open as PHP: the PHP default extension plus the Drupal-specific ones,
   * all ExtensionFileNameMatcher instances, so getWrongMatchers resolves each one by its
   * extension.
   */
  private static final Collection<? extends FileNameMatcher> PHP_FILE_NAME_MATCHERS = ContainerUtil.immutableList(
    new ExtensionFileNameMatcher(PhpFileType.INSTANCE.getDefaultExtension()),
    new ExtensionFileNameMatcher("install"),
    new ExtensionFileNameMatcher("module"),
    new ExtensionFileNameMatcher("profile"),
    new ExtensionFileNameMatcher("test"),
    new ExtensionFileNameMatcher("theme"),
    new ExtensionFileNameMatcher("engine")
  );

  /**
   * Consulted only for Drupal versions below 8, whose info files are checked against the INI type.
   */
  private static final Collection<? extends FileNameMatcher> INI_FILE_NAME_MATCHERS = Collections.singletonList(
    new ExtensionFileNameMatcher("info")
  );

  private DrupalExtensionMappingChecker() {
  }

  public static void checkFileTypeAssociation(@Nullable Project project) {
    DrupalDataService dataService = DrupalDataService.getInstance(project);
    // Nothing is checked or reported while the Drupal integration is disabled for this project.
    if (!dataService.isEnabled()) {
      return;
    }

    doCheckFileTypeAssociation(project, PHP_FILE_NAME_MATCHERS, PhpFileType.INSTANCE);

    DrupalVersion version = dataService.getVersion();
    // A null version skips the INI check; only a known version numbered below EIGHT triggers it.
    if (version != null && version.getNumber() < DrupalVersion.EIGHT.getNumber()) {
      doCheckFileTypeAssociation(project, INI_FILE_NAME_MATCHERS, IniFileType.INSTANCE);
    }
  }

  private static void doCheckFileTypeAssociation(Project project,
                                                 Collection<? extends FileNameMatcher> matchers,
                                                 FileType fileType) {
    final FileTypeManager fileTypeManager = FileTypeManager.getInstance();
    // Keys are the mismatched matchers and values are the types they are currently registered to;
    // an empty map means no notification is shown.
    Map<FileNameMatcher, FileType> fileNames = getWrongMatchers(fileTypeManager, matchers, fileType);
    if (!fileNames.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      // Puts a comma only between entries, so two mismatches give "A, B"; because the source is a
      // HashMap, the listed order is not fixed.
      boolean addComma = false;
      for (Map.Entry<FileNameMatcher, FileType> entry : fileNames.entrySet()) {
        if (addComma) {
          sb.append(", ");
        }
        sb.append(entry.getKey().getPresentableString());
        addComma = true;
      }
      String fileMatchers = sb.toString();

      ApplicationManager.getApplication().invokeLater(() -> {
        Function<Notification, AnAction> fixAction = notification -> new DumbAwareAction(
          DrupalBundle.message("action.fix.asoociation.text")) {
          @Override
          public void actionPerformed(@NotNull AnActionEvent e) {
            // Passes only the matchers found at check time; fixAssociation checks them again so
            // that any corrected in the meantime are left alone.
            fixAssociation(fileTypeManager, fileNames.keySet(), fileType);
            notification.expire();
          }
        };
        DrupalUtil.notifyGlobally(project, DrupalBundle.message("plugin.title"),
                                  DrupalBundle.message("file.type.registration.warning", fileMatchers, fileType.getName()),
                                  NotificationType.WARNING,
                                  fixAction);
      });
    }
  }

  @NotNull
  private static Map<FileNameMatcher, FileType> getWrongMatchers(FileTypeManager fileTypeManager,
                                                                 @NotNull Collection<? extends FileNameMatcher> matchers,
                                                                 FileType fileType) {
    Map<FileNameMatcher, FileType> fileNames = new HashMap<>();
    for (FileNameMatcher matcher : matchers) {
      FileType registered;
      // Only extension and exact-name matchers can be resolved to a registered type; any other
      // kind is logged as an error and ends the loop, keeping the mismatches found so far.
      if (matcher instanceof ExtensionFileNameMatcher) {
        registered = fileTypeManager.getFileTypeByExtension(((ExtensionFileNameMatcher)matcher).getExtension());
      }
      else if (matcher instanceof ExactFileNameMatcher) {
        registered = fileTypeManager.getFileTypeByFileName(((ExactFileNameMatcher)matcher).getFileName());
      }
      else {
        LOG.error("Unexpected FileNameMatcher class " + matcher.getClass() + " for " + matcher.getPresentableString());
        break;
      }
      if (registered != fileType) {
        fileNames.put(matcher, registered);
      }
    }
    return fileNames;
  }

  private static void fixAssociation(FileTypeManager fileTypeManager,
                                     @NotNull Collection<FileNameMatcher> fileNameMatchers,
                                     FileType fileType) {
    Map<FileNameMatcher, FileType> refreshedFileNames = getWrongMatchers(fileTypeManager, fileNameMatchers, fileType);
    if (!refreshedFileNames.isEmpty()) {
      // The association changes run inside a write action, and nothing is written when the
      // re-check finds no mismatch.
      ApplicationManager.getApplication().runWriteAction(() -> doFixAssociation(fileTypeManager, refreshedFileNames, fileType));
    }
  }

  private static void doFixAssociation(FileTypeManager fileTypeManager,
                                       @NotNull Map<FileNameMatcher, FileType> fileNames,
                                       FileType fileType) {
    for (Map.Entry<FileNameMatcher, FileType> entry : fileNames.entrySet()) {
      // Detaches the pattern from the type it was found registered to, then attaches it to the
      // expected fileType.
      fileTypeManager.removeAssociation(entry.getValue(), entry.getKey());
      fileTypeManager.associate(fileType, entry.getKey());
    }
  }
}
