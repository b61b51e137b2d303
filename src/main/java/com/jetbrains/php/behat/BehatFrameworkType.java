/*
 * Describes Behat to the IDE's PHP test-framework settings through a fixed ID, a display name from
 * the bundle, an icon and a help topic. It also supplies a form decorator that offers the Behat
 * releases page as a download link and attaches the Behat version detector to the settings form. A
 * single shared instance is handed out by getInstance, and BehatSettingsManager reads it as well.
 */
package com.jetbrains.php.behat;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.behat.version.BehatVersionDetector;
import com.jetbrains.php.testFramework.PhpTestFrameworkFormDecorator;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBaseConfigurableForm;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkConfigurableForm;

import icons.BehatIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BehatFrameworkType extends PhpTestFrameworkType {
  @NonNls
  private static final String HELP_TOPIC = "reference.webide.settings.project.settings.php.behat";
  @NonNls
  private static final String GET_BEHAT_PHAR_URL = "https://github.com/Behat/Behat/releases";
  @NonNls
  private static final String ID = "Behat";
  /**
   * Created once, when the class loads, and returned by getInstance.
   */
  private static final PhpTestFrameworkType INSTANCE = new BehatFrameworkType();

  @NotNull
  public static PhpTestFrameworkType getInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull String getID() {
    return ID;
  }

  @Override
  public @NotNull @Nls String getDisplayName() {
    return BehatBundle.message("php.behat.run.display.name");
  }

  @Override
  public @NotNull Icon getIcon() {
    return BehatIcons.Behat;
  }

  @Override
  public @Nullable String getHelpTopic() {
    return HELP_TOPIC;
  }

  @Override
  public @Nullable PhpTestFrameworkFormDecorator getDecorator() {
    // A new decorator is built on each call, pointing at the releases page above.
    return new PhpTestFrameworkFormDecorator.PhpDownloadableTestFormDecorator(GET_BEHAT_PHAR_URL) {

      @Override
      public @NotNull PhpTestFrameworkConfigurableForm decorate(Project project, @NotNull PhpTestFrameworkBaseConfigurableForm form) {
        // The version detector is attached before delegating to super.decorate, whose result is
        // the form the caller receives.
        form.setVersionDetector(BehatVersionDetector.getInstance());
        return super.decorate(project, form);
      }
    };
  }
}
