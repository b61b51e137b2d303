/*
 * Creates a Codeception unit test from a class by reusing the generic PHP new-test action, with
 * Codeception's unit-test create info as the default and bundle-backed name, description and icon.
 */
package com.jetbrains.php.codeception;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.phpunit.codeGeneration.PhpNewTestAction;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;

import icons.CodeceptionIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeceptionNewUnitTestFromClassAction extends PhpNewTestAction {

  @Override
  protected @Nullable PhpTestCreateInfo getDefaultTestCreateInfo(@NotNull Project project) {
    // The same shared unit-test create info is returned whatever the project.
    return CodeceptionUnitTestCreateInfo.INSTANCE;
  }

  public CodeceptionNewUnitTestFromClassAction() {
    super(CodeceptionBundle.messagePointer("actions.new.unit.test.action.name"),
          CodeceptionBundle.messagePointer("actions.new.unit.test.action.description"),
          CodeceptionIcons.Codeception);
  }
}
