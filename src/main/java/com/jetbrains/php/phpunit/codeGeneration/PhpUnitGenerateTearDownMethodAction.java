/*
 * Supplies the PHPUnit tearDown method template for generation, applicable only to test classes
 * that do not declare tearDown themselves.
 */
package com.jetbrains.php.phpunit.codeGeneration;

import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;

public class PhpUnitGenerateTearDownMethodAction extends PhpUnitGenerateMethodActionBase {
  @Override
  protected boolean isValidForClass(@NotNull PhpClass testClass) {
    return testClass.findOwnMethodByName("tearDown") == null;
  }

  @NotNull
  @Override
  protected String getTemplateName() {
    // Template the generated tearDown method is built from.
    return "PHPUnit TearDown Method";
  }
}
