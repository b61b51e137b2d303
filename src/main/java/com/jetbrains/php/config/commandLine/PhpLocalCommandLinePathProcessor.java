/*
 * Local-machine path processor that accepts any path and converts it with PathUtil.getLocalPath.
 * Its debug strategy and its path mapper are both created from the project.
 */
package com.jetbrains.php.config.commandLine;

import com.intellij.openapi.project.Project;
import com.intellij.util.PathUtil;
import com.jetbrains.php.debug.common.PhpDebugStrategy;
import com.jetbrains.php.debug.common.PhpLocalDebugStrategy;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import org.jetbrains.annotations.NotNull;

public class PhpLocalCommandLinePathProcessor implements PhpCommandLinePathProcessor {

  @Override
  public @NotNull String process(@NotNull String localPath) {
    // canProcess accepts every input, so this conversion is applied to any path it receives.
    return PathUtil.getLocalPath(localPath);
  }

  @Override
  public boolean canProcess(@NotNull String localPath) {
    return true;
  }

  @Override
  public @NotNull PhpDebugStrategy createDebugStrategy(@NotNull Project project) {
    return new PhpLocalDebugStrategy(project);
  }

  @Override
  public @NotNull PhpPathMapper createPathMapper(@NotNull Project project) {
    return PhpPathMapper.create(project);
  }
}
