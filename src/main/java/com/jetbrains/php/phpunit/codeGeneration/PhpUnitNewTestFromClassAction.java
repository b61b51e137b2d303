/*
 * Action for creating a new PHPUnit test that picks the test skeleton from the PHPUnit version set
 * up for the project's interpreter. It finds the PHPUnit settings for that interpreter and reads
 * their cached framework version. The pre-6 create info is chosen only when that version is known
 * and below 6.0.0.
 */
package com.jetbrains.php.phpunit.codeGeneration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpTestFrameworkVersionDetector;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.phpunit.PhpUnitSettings;
import com.jetbrains.php.phpunit.PhpUnitSettingsManager;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;
import com.jetbrains.php.testFramework.PhpTestFrameworkVersionCache;
import com.jetbrains.php.testFramework.PhpUnit6TestCreateInfo;
import com.jetbrains.php.testFramework.PhpUnitTestCreateInfo;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitNewTestFromClassAction extends PhpNewTestAction {
  public PhpUnitNewTestFromClassAction() {
    this(PhpBundle.message("actions.new.phpunit.class.action.name"),
         PhpBundle.message("actions.new.phpunit.class.action.description"),
         PhpIcons.PHPUNIT);
  }

  /**
   * Lets subclasses keep the version-based choice while showing their own text and icon.
   */
  protected PhpUnitNewTestFromClassAction(@NotNull @NlsActions.ActionText String actionName,
                                          @NotNull @NlsActions.ActionDescription String description, @NotNull Icon icon) {
    super(actionName, description, icon);
  }

  @Override
  protected @Nullable PhpTestCreateInfo getDefaultTestCreateInfo(@NotNull Project project) {
    PhpInterpreter phpInterpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
    PhpUnitSettings settings = PhpUnitSettingsManager.getInstance(project).getSettingsByInterpreter(phpInterpreter);
    if (settings != null) {
      String frameworkVersion = PhpTestFrameworkVersionCache.getCache(project, settings);
      // A null or empty cached version skips the comparison, leading to the PHPUnit 6 default.
      if (StringUtil.isNotEmpty(frameworkVersion)) {
        // A negative result means frameworkVersion is older, so 5.7.27 picks the older info, while
        // 6.0.0 or 9.5 fall through.
        int version = PhpTestFrameworkVersionDetector.versionCompare(frameworkVersion, "6.0.0");
        if (version < 0) {
          return PhpUnitTestCreateInfo.INSTANCE;
        }
      }
    }
    // Reached when there are no settings for the interpreter, no cached version, or a version of
    // 6.0.0 or later.
    return PhpUnit6TestCreateInfo.INSTANCE;
  }
}
