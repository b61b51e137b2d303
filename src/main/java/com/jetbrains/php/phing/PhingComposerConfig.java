/*
 * Hooks Phing into Composer package handling for phing/phing. When settings are updated and no
 * Phing path is configured yet, it asks for the phing script installed by Composer, which is
 * phing.bat on Windows. If found, it stores the path in the project's Phing state and sends a
 * Phing settings notification.
 */
package com.jetbrains.php.phing;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.configData.PackageComposerConfigClient;
import com.jetbrains.php.config.interpreters.PhpInterpreter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingComposerConfig extends PackageComposerConfigClient {
  @NonNls private static final String PACKAGE = "phing/phing";
  @NonNls private static final String RELATIVE_PATH = "phing/phing/bin/phing" + (SystemInfo.isWindows ? ".bat" : "");
  @NonNls private static final String PHING_DISPLAY_NAME = "Phing";

  public PhingComposerConfig() {
    super(PACKAGE, RELATIVE_PATH);
  }

  @Override
  public void updateSettings(@NotNull Project project, @Nullable PhpInterpreter phpInterpreter) {
    PhingStateService phingStateService = PhingStateService.getInstance(project);
    // A path that is already configured is never overwritten.
    if (StringUtil.isEmpty(phingStateService.getPhingPath())) {
      String path = findFromComposerVendor(project, RELATIVE_PATH);
      // The path must exist on disk, except in unit test mode, where the existence check is
      // skipped.
      if (!StringUtil.isEmpty(path) && (FileUtil.exists(path) || ApplicationManager.getApplication().isUnitTestMode())) {
        phingStateService.setPhingPath(path);
        notify(project, PHING_DISPLAY_NAME, ComposerLogMessageBuilder.Settings.PHING);
      }
    }
  }

  @Nullable
  @Override
  public ComposerLogMessageBuilder.Settings getSettings() {
    return ComposerLogMessageBuilder.Settings.PHING;
  }
}
