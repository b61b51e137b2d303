/*
 * PHPUnit output filter for remote interpreters. It overrides only the mapper lookup, handing it
 * to PhpRemoteFilterUtils so paths follow the interpreter's mappings.
 */
package com.jetbrains.php.remote.filters;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.run.filters.PhpUnitFilter;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import org.jetbrains.annotations.NotNull;

public class PhpRemotePhpUnitFilter extends PhpUnitFilter {
  public PhpRemotePhpUnitFilter(@NotNull Project project) {
    super(project);
  }

  @Override
  @NotNull
  protected PhpPathMapper getPathMapper(@NotNull Project project) {
    return PhpRemoteFilterUtils.getPathMapper(project);
  }
}
