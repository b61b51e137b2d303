/*
 * Scans the project for Drupal code while the integration is switched off and offers to set it up.
 * offerIntegrationSetup checks the stored settings, then runs findDrupalDirToEnableSupport in a
 * background non-blocking read action once indexing has finished. If a directory is found,
 * notifyAboutDrupalSupport shows a notification. One of its actions opens the Drupal settings
 * preset with that directory and a version; the other stores the do-not-ask-again flag. A match is
 * either a project directory that is itself a Drupal module or a valid Drupal root located through
 * a drupal.sh script in a directory named scripts.
 */
package com.jetbrains.php.drupal.init;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.concurrency.NonUrgentExecutor;
import com.jetbrains.php.drupal.DrupalUtil;
import com.jetbrains.php.drupal.DrupalVersion;
import com.jetbrains.php.drupal.settings.DrupalConfigurable;
import com.jetbrains.php.drupal.settings.DrupalDataService;

import java.util.Collection;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.drupal.DrupalBundle.message;

/**
 * This class is responsible to suggest user to configure Drupal integration
 * if a Drupal module was detected but Drupal core is not set up.
 */
public final class DrupalModuleDetectionManager {

  private DrupalModuleDetectionManager() {
  }

  /**
   * inSmartMode is required because the search reads FilenameIndex. expireWith cancels the pending
   * work if the settings service is disposed first.
   */
  public static void offerIntegrationSetup(final Project project) {
    if (project == null || project.isDefault()) {
      return;
    }
    DrupalDataService settings = DrupalDataService.getInstance(project);
    if (settings == null || settings.isEnabled() || settings.doNotAskAgain()) {
      return;
    }
    ReadAction.nonBlocking(() -> {
        final VirtualFile drupalDir = findDrupalDirToEnableSupport(project);
        if (drupalDir != null) {
          notifyAboutDrupalSupport(project, drupalDir);
        }
      })
      .expireWith(settings)
      .inSmartMode(project)
      .submit(NonUrgentExecutor.getInstance());
  }

  /**
   * The setup action presets the path to drupalDir, or to the last used Drupal path when drupalDir
   * is null. The version is the last used one when that path equals the last used path; otherwise
   * DrupalVersion.findNewestSuitable picks it from drupalDir. The presets are applied through the
   * initialization callback of editConfigurable.
   */
  private static void notifyAboutDrupalSupport(final Project project, @Nullable VirtualFile drupalDir) {
    String content = message("drupal.set.up.integration.popup");
    Function<Notification, AnAction> setupAction = (notification) -> new AnAction(message("action.enable.drupal.support.text")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        notification.expire();
        DrupalConfigurable configurable = new DrupalConfigurable(project);
        String presetPath = drupalDir == null ? DrupalDataService.getLastDrupalPath() : drupalDir.getPath();
        DrupalVersion presetVersion;
        if (presetPath != null && presetPath.equals(DrupalDataService.getLastDrupalPath())) {
          presetVersion = DrupalDataService.getLastDrupalVersion();
        }
        else {
          presetVersion = DrupalVersion.findNewestSuitable(drupalDir);
        }
        ShowSettingsUtil.getInstance().editConfigurable(project, configurable, () -> {
          configurable.setDrupalDir(presetPath);
          configurable.setDrupalVersion(presetVersion);
        });
      }
    };
    // Persisting the flag makes later calls to offerIntegrationSetup return early.
    Function<Notification, AnAction> doNotAskAgainAction = (notification) -> new DumbAwareAction(message("action.do.not.ask.again.text")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        DrupalDataService settings = DrupalDataService.getInstance(project);
        settings.setDoNotAskAgain(true);
        notification.expire();
      }
    };
    DrupalUtil.notifyGlobally(project, message("plugin.title.sentence"), content, NotificationType.INFORMATION,
                              setupAction, doNotAskAgainAction);
  }

  /**
   * The project directory wins if it is a Drupal module. Otherwise, for each drupal.sh in project
   * scope whose parent is named scripts, the directory above scripts is tried, then the one above
   * that; a null result from DrupalUtil.validateDrupalInstallation counts as valid. Example: for
   * /site/core/scripts/drupal.sh, /site/core is checked first and /site second. Callers need read
   * access and smart mode, as offerIntegrationSetup provides.
   */
  @Nullable
  public static VirtualFile findDrupalDirToEnableSupport(@NotNull Project project) {
    VirtualFile baseDir = ProjectUtil.guessProjectDir(project);
    if (baseDir == null) {
      return null;
    }
    if (isDrupalModule(baseDir)) {
      // the project directory itself is a Drupal module
      return baseDir;
    }

    // search for drupal.sh script located in "scripts" directory
    Collection<VirtualFile> drupalScripts = FilenameIndex.getVirtualFilesByName("drupal.sh", GlobalSearchScope.projectScope(project));
    for (VirtualFile scriptFile : drupalScripts) {
      VirtualFile scriptsDir = scriptFile.getParent();
      if (!"scripts".equals(scriptsDir.getName())) {
        continue;
      }
      VirtualFile drupalRoot = scriptsDir.getParent();
      if (DrupalUtil.validateDrupalInstallation(drupalRoot, null) == null) {
        return drupalRoot;
      }

      // otherwise try one level higher
      if (drupalRoot != null && "scripts".equals(scriptsDir.getName())) {
        VirtualFile veryDrupalRoot = drupalRoot.getParent();
        if (DrupalUtil.validateDrupalInstallation(veryDrupalRoot, null) == null) {
          return veryDrupalRoot;
        }
      }
    }

    return null;
  }

  private static boolean isDrupalModule(@NotNull VirtualFile baseDir) {
    return isDrupal6Or7Module(baseDir)
           || isDrupal8Module(baseDir);
  }

  /**
   * A directory named X qualifies when it holds X.info or X.info.yml together with X.module. For
   * example, mymod with mymod.info and mymod.module qualifies, but not without mymod.module.
   */
  private static boolean isDrupal6Or7Module(@NotNull VirtualFile baseDir) {
    String baseDirName = baseDir.getName();
    if (baseDir.findChild(baseDirName + ".info") == null && baseDir.findChild(baseDirName + ".info.yml") == null) {
      return false;
    }
    return baseDir.findChild(baseDirName + ".module") != null;
  }

  /**
   * Accepts a directory holding any regular .info.yml file whose text has name, type and core keys
   * at line starts, as judged by containsKeys.
   */
  private static boolean isDrupal8Module(@NotNull VirtualFile baseDir) {
    for (VirtualFile childFile : baseDir.getChildren()) {
      if (childFile.getName().endsWith(".info.yml") && !childFile.isDirectory()) {
        CharSequence text = LoadTextUtil.loadText(childFile);
        if (containsKeys(text, "name", "type", "core")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checks that the first occurrence of each key starts a line, at offset 0 or right after a
   * newline, and is followed by optional spaces and a colon. Only that first occurrence is
   * examined. In a text of package: core, a newline, then core: 8.x, the first core follows a
   * space, so the result is false. A key followed only by spaces up to the end of the text also
   * fails.
   */
  static boolean containsKeys(CharSequence text, String... keys) {
    for (String key : keys) {
      int keyIndex = StringUtil.indexOf(text, key);
      if (keyIndex < 0) {
        return false;
      }
      if (keyIndex == 0) {
        // a key at very beginning, like
        // name: Content Model Path
        // is still valid
        continue;
      }
      // key must be only on new line
      if (text.charAt(keyIndex - 1) != '\n') {
        return false;
      }
      // followed by optional spaces and a ':'
      boolean hasColon = false;
      int nextOffset;
      // Only plain spaces are skipped, so a tab or any other character before the colon ends the
      // scan with hasColon still false.
      for (nextOffset = keyIndex + key.length(); nextOffset < text.length(); nextOffset++) {
        char nextChar = text.charAt(nextOffset);
        if (nextChar == ' ') {
          continue;
        }
        if (nextChar == ':') {
          hasColon = true;
        }
        break;
      }
      if (nextOffset == text.length()) {
        // we reached the document end and the key is last
        return false;
      }
      if (!hasColon) {
        return false;
      }
    }
    return true;
  }
}
