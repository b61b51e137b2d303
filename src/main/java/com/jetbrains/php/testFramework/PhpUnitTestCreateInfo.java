/*
 * PHPUnit test creation for framework versions below 6, shared through a single INSTANCE and
 * drawing on the "PHPUnit Test" file template.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;

public class PhpUnitTestCreateInfo extends PhpUnitAbstractTestCreateInfo {
  public static final PhpUnitTestCreateInfo INSTANCE = new PhpUnitTestCreateInfo();

  @Override
  public @NotNull @NlsSafe String getName() {
    return "PHPUnit < 6";
  }

  @Override
  public @NotNull String getTemplateName() {
    return "PHPUnit Test";
  }
}
