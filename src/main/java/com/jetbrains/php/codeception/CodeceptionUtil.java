/*
 * Collects shared Codeception constants and checks. It names the runner script and the printer
 * scripts. It also decides whether Codeception counts as set up in a project and whether a PHP
 * method counts as a test.
 */
package com.jetbrains.php.codeception;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkSettingsManager;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CodeceptionUtil {
  public static final String RUNNER = "codeception.php";
  public static final String PRINTER_24_56 = "codeception_24_56.php";
  public static final String PRINTER_24_70 = "codeception_24_70.php";
  public static final String PRINTER_24_90 = "codeception_24_90.php";
  public static final String PRINTER_50_00 = "codeception_50_00.php";
  public static final String PRINTER_BEFORE_24 = "codeception_before_24.php";
  /**
   * Lists every printer file name in one unmodifiable list, so callers cannot change the shared
   * list.
   */
  public static final List<String> PRINTERS_NAMES = ContainerUtil
    .newUnmodifiableList(Arrays.asList(PRINTER_24_56, PRINTER_24_70, PRINTER_24_90, PRINTER_50_00, PRINTER_BEFORE_24));

  private CodeceptionUtil() {
  }

  public static boolean isEnabled(@NotNull Project project) {
    final List<PhpTestFrameworkConfiguration> configurations = PhpTestFrameworkSettingsManager.getInstance(project)
      .getConfigurations(CodeceptionFrameworkType.getInstance());
    // With exactly one configuration, Codeception counts as enabled if that configuration is
    // remote or has a non-empty executable path, so a lone local configuration with no path does
    // not count.
    if (configurations.size() == 1) {
      final PhpTestFrameworkConfiguration config = configurations.get(0);
      return !config.isLocal() || StringUtil.isNotEmpty(config.getExecutablePath());
    }
    // With no configurations the result is false; with two or more it is true, and no paths are
    // checked.
    return !configurations.isEmpty();
  }

  public static boolean isTestMethod(@NotNull Method method) {
    // Methods whose names start with an underscore, such as "_before", are not treated as tests.
    return !StringUtil.startsWith(method.getName(), "_");
  }
}
