/*
 * Describes PHPUnit as a PHP test framework type by giving its fixed ID, a localized display name,
 * an icon, a help topic, configuration factories and a test descriptor. getInstance looks up the
 * registered framework type by the same ID, and the factories come from the PHPUnit settings
 * loaders.
 */
package com.jetbrains.php.phpunit;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.testFramework.PhpTestDescriptor;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfigurationFactory;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitFrameworkType extends PhpTestFrameworkType {
  /**
   * Help topic key shown for the PHPUnit project settings page.
   */
  @NonNls public static final String HELP_TOPIC = "reference.webide.settings.project.settings.php.phpunit";
  /**
   * Identifier shared by getID and getInstance, so the registered type can be found by it.
   */
  @NonNls public static final String ID = "PHPUnit";

  @NotNull
  public static PhpTestFrameworkType getInstance() {
    return getTestFrameworkType(ID);
  }

  @Override
  @NotNull
  @Nls
  public String getDisplayName() {
    return PhpBundle.message("php.unit.local.run.display.name");
  }

  @Override
  @NotNull
  public String getID() {
    return ID;
  }

  @Override
  @NotNull
  public Icon getIcon() {
    return PhpIcons.PHPUNIT;
  }

  @Override
  @Nullable
  public String getHelpTopic() {
    return HELP_TOPIC;
  }

  @Override
  @NotNull
  public List<PhpTestFrameworkConfigurationFactory> getFactories() {
    // Copies the loader instances into a new list, so callers get a list of their own.
    return ContainerUtil.newArrayList(PhpUnitSettingsLoader.getInstances());
  }

  @Override
  @NotNull
  public PhpTestDescriptor getDescriptor() {
    return PhpUnitTestDescriptor.INSTANCE;
  }
}
