/*
 * Supplies the PHPUnit setUp method template for generation, applicable only to test classes that
 * do not declare setUp themselves.
 */
package com.jetbrains.php.phpunit.codeGeneration;

import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;

public class PhpUnitGenerateSetUpMethodAction extends PhpUnitGenerateMethodActionBase {
  @Override
  protected boolean isValidForClass(@NotNull PhpClass testClass) {
    return testClass.findOwnMethodByName("setUp") == null;
  }

  @NotNull
  @Override
  protected String getTemplateName() {
    // Template the generated setUp method is built from.
    return "PHPUnit SetUp Method";
  }
}
