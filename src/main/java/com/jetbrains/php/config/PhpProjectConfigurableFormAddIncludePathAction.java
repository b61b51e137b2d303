package com.jetbrains.php.config;

import com.intellij.openapi.project.Project;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;

/**
 * Add button of the include path table: lets the user choose a folder and adds it (or an empty
 * row to type into when the chooser is cancelled).
 */
class PhpProjectConfigurableFormAddIncludePathAction implements AnActionButtonRunnable {
  final PhpProjectConfigurableForm form;
  final Project project;

  PhpProjectConfigurableFormAddIncludePathAction(PhpProjectConfigurableForm form, Project project) {
    this.form = form;
    this.project = project;
  }

  @Override
  public void run(AnActionButton button) {
    this.form.doSpecifyOther();
  }
}
