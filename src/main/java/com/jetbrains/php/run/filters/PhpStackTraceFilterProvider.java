/*
 * Supplies a project's default console filters, one for PHP error messages and one for Xdebug call
 * stacks.
 */
package com.jetbrains.php.run.filters;

import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.execution.filters.Filter;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import org.jetbrains.annotations.NotNull;

public class PhpStackTraceFilterProvider implements ConsoleFilterProvider {

  @Override
  @NotNull
  public Filter @NotNull [] getDefaultFilters(@NotNull Project project) {
    // Each filter gets its own newly created default path mapper instead of a shared one.
    return new Filter[] {
      new PhpErrorMessageFilter(project, PhpPathMapper.createDefaultMapper()),
      new XdebugCallStackFilter(project, PhpPathMapper.createDefaultMapper())};
  }
}
