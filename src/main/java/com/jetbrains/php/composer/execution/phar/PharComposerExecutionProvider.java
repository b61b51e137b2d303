/*
 * Plugs the phar-based Composer execution into the provider mechanism: it shows the stable phar
 * file name as its label, claims only PharComposerExecution instances, builds a ComposerPharForm
 * for its settings and restores saved executions from an XML element.
 */
package com.jetbrains.php.composer.execution.phar;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.execution.ComposerExecutionProvider;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PharComposerExecutionProvider implements ComposerExecutionProvider {
  @NlsSafe private static final String COMPOSER_STABLE_PHAR = "composer.phar";

  @Override
  @Nls
  @NotNull
  public String getPresentableName() {
    return COMPOSER_STABLE_PHAR;
  }

  @Override
  public boolean isMyExecution(@NotNull ComposerExecution execution) {
    return execution instanceof PharComposerExecution;
  }

  @Override
  @NotNull
  public Form createForm(@NotNull Project project, final @NotNull Disposable disposable) {
    return new ComposerPharForm(project);
  }

  @Override
  @Nullable
  public ComposerExecution loadExecution(@NotNull Element element) {
    // Restoring is handed entirely to PharComposerExecution.load, and a null result, which the
    // return annotation allows, means no execution could be read from the element.
    return PharComposerExecution.load(element);
  }
}
