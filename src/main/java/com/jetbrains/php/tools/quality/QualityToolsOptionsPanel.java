/*
 * Abstract base for quality tool option panels. Subclasses supply the Swing panel, and the two
 * helpers resolve a usable project from a data context and look up PHP SDK data for the
 * interpreter named by the PhpCS configuration selected in that project.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.tools.quality.phpcs.PhpCSConfiguration;
import com.jetbrains.php.tools.quality.phpcs.PhpCSProjectConfiguration;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QualityToolsOptionsPanel {
  public abstract JPanel getOptionsPanel();

  @SuppressWarnings("UnusedDeclaration")
  @NotNull
  protected Project getCurrentProject(@NotNull DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    // Falls back to the default project when the context carries none, so the @NotNull contract
    // holds even outside an open project.
    if (project == null) {
      project = ProjectManager.getInstance().getDefaultProject();
    }
    return project;
  }

  @Nullable
  protected PhpSdkAdditionalData getSdkAdditionalData(@NotNull Project project) {
    try {
      PhpCSConfiguration configuration = PhpCSProjectConfiguration.getInstance(project).findSelectedConfiguration(project, false);
      // A missing configuration or an empty interpreter id returns null before any interpreter
      // lookup is made.
      if (configuration == null || StringUtil.isEmpty(configuration.getInterpreterId())) {
        return null;
      }
      PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(configuration.getInterpreterId());
      return interpreter != null ? interpreter.getPhpSdkAdditionalData() : null;
    }
    catch (QualityToolValidationException exception) {
      return null;
    }
  }
}
