package com.jetbrains.php.testFramework;

import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;

/**
 * Shared singleton that gives a fixed test name and the name of the file template used to create
 * this kind of test.
 */
public class PhpUnit6TestCreateInfo extends PhpUnitAbstractTestCreateInfo {
  public static final PhpUnit6TestCreateInfo INSTANCE = new PhpUnit6TestCreateInfo();

  @Override
  public @NotNull @NlsSafe String getName() {
    return "PHPUnit";
  }

  @Override
  public @NotNull String getTemplateName() {
    return "PHPUnit 6 Test";
  }
}
