/*
 * Supplies custom format functions by returning whatever list the project's
 * PhpCustomFormatFunctionsConfiguration holds at call time, so the result follows the user's
 * settings for that project.
 */
package com.jetbrains.php.codeInsight.highlighting;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.PhpCustomFormatFunction;
import com.jetbrains.php.config.PhpCustomFormatFunctionsConfiguration;
import com.jetbrains.php.config.PhpCustomFormatFunctionsProvider;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpCustomFormatFunctionsFromSettingsProvider implements PhpCustomFormatFunctionsProvider {
  @Override
  @NotNull
  public Collection<PhpCustomFormatFunction> getCustomFormatFunctions(Project project) {
    return PhpCustomFormatFunctionsConfiguration.getInstance(project).getFunctions();
  }
}
