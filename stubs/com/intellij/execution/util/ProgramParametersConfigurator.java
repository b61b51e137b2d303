// Stand-in for the IDE platform's ProgramParametersConfigurator: turns a parameters string into arguments.
package com.intellij.execution.util;

import com.intellij.execution.configurations.ParametersList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class ProgramParametersConfigurator {
  /** Splits the string into arguments (quotes keep blanks); macros are not known here and stay as written. */
  public static @NotNull List<String> expandMacrosAndParseParameters(@Nullable String parametersString) {
    return parametersString == null ? List.of() : List.of(ParametersList.parse(parametersString));
  }
}
