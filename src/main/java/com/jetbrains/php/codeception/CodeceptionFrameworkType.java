/*
 * Registers Codeception as a PHP test framework type, exposed through one shared instance that
 * reports the framework's ID, its display name from the message bundle, its icon, help topic and
 * test descriptor. Each getDecorator call builds a new form decorator that configures the settings
 * form before the downloadable-test base decorator takes over. The static version detector is
 * shared by every form that decorator touches.
 */
package com.jetbrains.php.codeception;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.testFramework.PhpTestDescriptor;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkFormDecorator;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;
import com.jetbrains.php.testFramework.run.PhpTestFrameworkDefaultVersionDetector;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBaseConfigurableForm;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkConfigurableForm;

import icons.CodeceptionIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeceptionFrameworkType extends PhpTestFrameworkType {

  @NonNls
  private static final String HELP_TOPIC = "reference.webide.settings.project.settings.php.codeception";

  @NonNls
  private static final String ID = "Codeception";

  /**
   * Runs the framework executable with flags that turn off coloured output and prompts and ask
   * only for the version; the display text and ID label the detected result.
   */
  public static final PhpTestFrameworkDefaultVersionDetector VERSION_DETECTOR =
    new PhpTestFrameworkDefaultVersionDetector(new String[]{"--no-ansi", "--no-interaction", "--version"},
                                               getIdText(), ID);

  @NonNls
  private static final String DOWNLOAD_LINK = "https://codeception.com/builds";

  /**
   * Sole instance handed out by getInstance; the constructor is never called elsewhere in this
   * class.
   */
  private final static PhpTestFrameworkType INSTANCE = new CodeceptionFrameworkType();

  @NotNull
  public static PhpTestFrameworkType getInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull String getDisplayName() {
    return getIdText();
  }

  @Override
  public @NotNull String getID() {
    return ID;
  }

  @Override
  public @NotNull Icon getIcon() {
    return CodeceptionIcons.Codeception;
  }

  @Override
  public @Nullable String getHelpTopic() {
    return HELP_TOPIC;
  }

  @Override
  public @Nullable PhpTestFrameworkFormDecorator getDecorator() {
    // Builds a new anonymous decorator on every call, so no form state is kept between settings
    // dialogs.
    return new PhpTestFrameworkFormDecorator.PhpDownloadableTestFormDecorator(DOWNLOAD_LINK) {
      @Override
      public @NotNull PhpTestFrameworkConfigurableForm decorate(Project project, @NotNull PhpTestFrameworkBaseConfigurableForm form) {
        final PhpTestFrameworkConfiguration configuration = form.getConfiguration();
        // The configuration info panel, which reads Codeception YAML files, is attached only for
        // local configurations; remote ones get no extra component.
        if (configuration.isLocal()) {
          form.setAdditionalInfoComponent(new CodeceptionInfoComponent(project, form));
        }
        // The version detector is set whatever the configuration's locality, before the base
        // decorator handles the form and its result is returned.
        form.setVersionDetector(VERSION_DETECTOR);
        return super.decorate(project, form);
      }

    };
  }

  @Override
  public @NotNull PhpTestDescriptor getDescriptor() {
    return CodeceptionTestDescriptor.INSTANCE;
  }

  /**
   * Display name and detector label share this bundle text, so changing the message changes both.
   */
  @NlsSafe
  private static String getIdText() {
    return CodeceptionBundle.message("codeception.configurable.component.display.name");
  }
}
