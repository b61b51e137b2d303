package com.jetbrains.php.macro;

import com.intellij.ide.macro.Macro;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * $PhpExecutable$: the PHP executable of the project's interpreter, for tool commands and build
 * files. Without a configured interpreter, the php found on the PATH is named.
 */
public class PhpExecutableMacro extends Macro {
  @NonNls public static final String NAME = "PhpExecutable";

  @Override
  public @NotNull String getName() {
    return NAME;
  }

  @Override
  public @NotNull String getDescription() {
    return "PHP executable of the project's interpreter";
  }

  @Override
  public @Nullable String expand(@NotNull DataContext dataContext) {
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    // Expansion without a project yields null, leaving the macro unexpanded.
    return project == null ? null : getPhpCommand(project);
  }

  public static @NotNull String getPhpCommand(@NotNull Project project) {
    final PhpInterpreter interpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
    final String path = interpreter != null ? interpreter.getPathToPhpExecutable() : null;
    // A configured but empty path counts as no interpreter.
    if (StringUtil.isNotEmpty(path)) return path;
    // A bare name is resolved through PATH when launched. Windows needs the ".exe" suffix.
    return SystemInfo.isWindows ? "php.exe" : "php";
  }
}
