/*
 * Path processor that passes every path through unchanged and accepts any path. Its debug strategy
 * is a local one built on the default path mapper.
 */
package com.jetbrains.php.config.commandLine;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.debug.common.PhpDebugStrategy;
import com.jetbrains.php.debug.common.PhpLocalDebugStrategy;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import org.jetbrains.annotations.NotNull;

public class PhpIdenticalCommandLinePathProcessor implements PhpCommandLinePathProcessor {

  @Override
  public @NotNull String process(@NotNull String path) {
    return path;
  }

  @Override
  public boolean canProcess(@NotNull String path) {
    return true;
  }

  @Override
  public @NotNull PhpDebugStrategy createDebugStrategy(@NotNull Project project) {
    return new PhpLocalDebugStrategy(createPathMapper(project));
  }

  @Override
  public @NotNull PhpPathMapper createPathMapper(@NotNull Project project) {
    return PhpPathMapper.createDefaultMapper();
  }
}
