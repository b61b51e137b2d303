package com.jetbrains.php.config.commandLine;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.debug.common.PhpDebugStrategy;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the local paths put on a PHP command line into the paths the interpreter sees, and makes the matching debug
 * strategy and path mapper.
 */
public interface PhpCommandLinePathProcessor {
  /** Paths stay as they are. */
  PhpCommandLinePathProcessor IDENTICAL = new PhpIdenticalCommandLinePathProcessor();

  /** Paths are brought to the local file system's form. */
  PhpCommandLinePathProcessor LOCAL = new PhpLocalCommandLinePathProcessor();

  /**
   * Gives the path the interpreter should be handed for this local path.
   */
  @NotNull
  String process(@NotNull String path);

  /**
   * False when the path cannot be mapped for the interpreter (e.g. no remote mapping covers it).
   */
  boolean canProcess(@NotNull String path);

  @NotNull
  PhpDebugStrategy createDebugStrategy(@NotNull Project project);

  /**
   * Made per project, like the debug strategy, so both can use that project's path mappings.
   */
  @NotNull
  PhpPathMapper createPathMapper(@NotNull Project project);
}
