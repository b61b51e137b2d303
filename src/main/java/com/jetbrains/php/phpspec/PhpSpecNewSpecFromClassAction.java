/*
 * Adds an action that creates a PhpSpec spec for a class, reusing the PhpNewTestAction flow with
 * PhpSpec's test creation info, a localized name and description, and the PhpSpec icon.
 */
package com.jetbrains.php.phpspec;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.phpunit.codeGeneration.PhpNewTestAction;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSpecNewSpecFromClassAction extends PhpNewTestAction {
  @Nullable
  @Override
  protected PhpTestCreateInfo getDefaultTestCreateInfo(@NotNull Project project) {
    return PhpSpecTestCreateInfo.INSTANCE;
  }

  public PhpSpecNewSpecFromClassAction() {
    // Suppliers are passed, so the name and description are looked up only when the action's text
    // is needed.
    super(PhpSpecBundle.messagePointer("actions.new.phpspec.class.action.name"),
          PhpSpecBundle.messagePointer("actions.new.phpspec.class.action.description"),
          PhpspecIcons.Phpspec);
  }
}
