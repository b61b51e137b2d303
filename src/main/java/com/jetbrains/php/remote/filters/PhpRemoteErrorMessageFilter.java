/*
 * Error-message console filter for remote interpreters. It takes its path mapper from
 * PhpRemoteFilterUtils, both when it is constructed and each time the superclass asks for one.
 */
package com.jetbrains.php.remote.filters;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.run.filters.PhpErrorMessageFilter;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import org.jetbrains.annotations.NotNull;

public class PhpRemoteErrorMessageFilter extends PhpErrorMessageFilter {
  public PhpRemoteErrorMessageFilter(@NotNull Project project) {
    super(project, PhpRemoteFilterUtils.getPathMapper(project));
  }

  @Override
  protected PhpPathMapper getPathMapper(@NotNull Project project) {
    return PhpRemoteFilterUtils.getPathMapper(project);
  }
}
