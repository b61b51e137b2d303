package com.jetbrains.php.framework.ui;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;

import org.jetbrains.annotations.Nullable;

/**
 * The interpreter choice of a command-line tool: any of the project's interpreters, or none,
 * which stands for the project's default interpreter.
 */
public class CommandLineToolsInterpreterCombo extends PhpInterpreterComboBox {
  public CommandLineToolsInterpreterCombo(@Nullable Project project) {
    super(project, null, true);
    // The empty choice is labelled as the project's default interpreter.
    setNoItemText(FrameworkBundle.message("framework.settings.table.interpreter.default"));
  }
}
