/*
 * Registers PhpSpec as a PHP test framework: a singleton reports its id, display name, icon, help
 * topic and test descriptor, and provides a decorator for the framework's settings form. The
 * decorator adds a suite info panel for local configurations and attaches a shared version
 * detector that runs the PhpSpec executable with version flags. Enabling or disabling the
 * framework schedules an include-path library update for the project.
 */
package com.jetbrains.php.phpspec;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.library.PhpIncludePathManager;
import com.jetbrains.php.testFramework.PhpTestDescriptor;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkFormDecorator;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;
import com.jetbrains.php.testFramework.run.PhpTestFrameworkDefaultVersionDetector;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBaseConfigurableForm;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkConfigurableForm;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSpecFrameworkType extends PhpTestFrameworkType {
  @NonNls private static final String HELP_TOPIC = "reference.webide.settings.project.settings.php.phpspec";
  @NonNls private static final String DOWNLOAD_LINK = "https://github.com/phpspec/phpspec/releases";
  /**
   * The flags ask for plain, non-interactive version output. getIdText runs during static
   * initialisation, so the bundle must be loadable by the time this class is first used.
   */
  public static final PhpTestFrameworkDefaultVersionDetector VERSION_DETECTOR =
    new PhpTestFrameworkDefaultVersionDetector(new String[]{"--no-ansi", "--no-interaction", "--version"}, getIdText(), "PhpSpec");
  @NonNls
  private static final String ID = "PHPSpec";
  private static final PhpTestFrameworkType INSTANCE = new PhpSpecFrameworkType();

  @NotNull
  public static PhpTestFrameworkType getInstance() {
    return INSTANCE;
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return getIdText();
  }

  @NotNull
  @Override
  public String getID() {
    return ID;
  }

  @Override
  @NotNull
  public Icon getIcon() {
    return PhpspecIcons.Phpspec;
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return HELP_TOPIC;
  }

  @Override
  public void onEnable(@NotNull Project project, boolean enable) {
    // The enable flag is not read, so turning the framework on or off both lead to the same
    // library update.
    PhpIncludePathManager.getInstance(project).scheduleLibraryUpdate();
  }

  @Nullable
  @Override
  public PhpTestFrameworkFormDecorator getDecorator() {
    return new PhpTestFrameworkFormDecorator.PhpDownloadableTestFormDecorator(DOWNLOAD_LINK) {
      @NotNull
      @Override
      public PhpTestFrameworkConfigurableForm decorate(Project project, @NotNull PhpTestFrameworkBaseConfigurableForm form) {
        PhpTestFrameworkConfiguration configuration = form.getConfiguration();
        // Only local configurations get the suite info panel, because it reads the PhpSpec config
        // file from the project; remote ones are left without it.
        if (configuration.isLocal()) {
          form.setAdditionalInfoComponent(new PhpSpecInfoComponent(project, form));
        }
        // Every configuration, local or not, shares the single static detector.
        form.setVersionDetector(VERSION_DETECTOR);

        // The parent decoration, which holds the download link, is applied last to the form
        // prepared above.
        return super.decorate(project, form);
      }
    };
  }

  @NotNull
  @Override
  public PhpTestDescriptor getDescriptor() {
    return PhpSpecTestDescriptor.INSTANCE;
  }

  @Nls
  private static String getIdText() {
    return PhpSpecBundle.message("php.phpspec.run.display.name");
  }
}
