/*
 * Supplies the empty-PHP-project template for the new-project wizard, with a name, description,
 * icon and help id. PhpEmptyProjectPeer provides the settings UI, and its settings are passed back
 * to generateProject. When Composer is selected, generateProject creates composer.json inside a
 * write action, then reformats and opens the file. The template is primary only in PhpStorm.
 */
package com.jetbrains.php.config.generation;

import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.util.PlatformUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpNewProjectWizardKt;

import icons.PhpIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpEmptyProjectGenerator extends WebProjectTemplate<PhpEmptyProjectPeer.PhpNewProjectSettings> {
  public static final String PHP_PROJECT_TEMPLATE_GROUP = "PHP";

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
    return PhpBundle.message("php.empty.project.generator.name");
  }

  @Override
  public String getDescription() {
    return PhpBundle.message("php.empty.project.generator.description");
  }

  @Override
  public Icon getIcon() {
    return PhpIcons.PhpProject;
  }

  @Override
  public boolean isPrimaryGenerator() {
    // This returns true only when the platform reports that it is PhpStorm.
    return PlatformUtils.isPhpStorm();
  }

  @SuppressWarnings("DuplicatedCode")
  @Override
  public void generateProject(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull PhpEmptyProjectPeer.PhpNewProjectSettings settings, @NotNull Module module) {
    // With the Composer option off, this method creates nothing in the new project.
    if (settings.isUseComposer()) {
      // Creating the file changes the virtual file system, so it runs inside a write action. The
      // Computable cast picks the overload that returns the created file.
      VirtualFile composerJson =
        ApplicationManager.getApplication().runWriteAction(((Computable<VirtualFile>)() -> PhpNewProjectWizardKt.createComposerJsonFile(
          project, settings.getRequireDevDependencies(), settings.getRequireDependencies())));
      // A null result skips reformatting and opening, and the method simply ends.
      if (composerJson != null) {
        PhpNewProjectWizardKt.reformatAndOpenFile(project, composerJson);
      }
    }
  }

  @Override
  public @NotNull ProjectGeneratorPeer<PhpEmptyProjectPeer.PhpNewProjectSettings> createPeer() {
    // Each call builds a new peer with its own Composer panel, which getSettings later reads.
    return new PhpEmptyProjectPeer();
  }

  @Nullable
  @NonNls
  @Override
  public String getHelpId() {
    return "php.empty.project.generator.dialog";
  }
}
