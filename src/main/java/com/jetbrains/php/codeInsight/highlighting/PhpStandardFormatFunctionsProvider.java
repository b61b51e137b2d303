/*
 * Supplies the standard PHP formatting functions printf, sprintf and fprintf as format-string
 * functions. The integer is the zero-based position of the format argument, so it is 1 for
 * fprintf, whose first argument is a stream.
 */
package com.jetbrains.php.codeInsight.highlighting;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.PhpCustomFormatFunction;
import com.jetbrains.php.config.PhpCustomFormatFunctionsProvider;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpStandardFormatFunctionsProvider implements PhpCustomFormatFunctionsProvider {
  /**
   * One static set is built when the class loads, and that same set is returned for every project.
   */
  private static final Set<PhpCustomFormatFunction> ourFunctions = new HashSet<>();
  static {
     ourFunctions.add(new PhpCustomFormatFunction("\\printf", 0));
     ourFunctions.add(new PhpCustomFormatFunction("\\sprintf", 0));
     ourFunctions.add(new PhpCustomFormatFunction("\\fprintf", 1));
  }

  @NotNull
  @Override
  public Collection<PhpCustomFormatFunction> getCustomFormatFunctions(Project project) {
    return ourFunctions;
  }
}
