/*
 * Declares the steps a test framework uses to turn run settings into a command line.
 * prepareCommand applies the free-form runner options and an optional configuration file path.
 * Each run method then adds one test target to the same PhpCommandSettings: a type, a directory, a
 * file, or a method within a class. Each step may throw ExecutionException to stop the run.
 */
package com.jetbrains.php.testFramework.run;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpTestRunConfigurationHandler {
  /**
   * Returns the option string linked to the configuration file; the contract requires it to be
   * non-null.
   */
  @NotNull
  String getConfigFileOption();

  /**
   * configFilePath is nullable here, unlike in the run methods below, so implementations must
   * handle a missing configuration file.
   */
  void prepareCommand(final @NotNull Project project,
                      final @NotNull PhpCommandSettings command,
                      final @NotNull String optionsString,
                      final @Nullable String configFilePath) throws ExecutionException;

  /**
   * Targets every test in the named class.
   */
  void runType(final @NotNull Project project,
               final @NotNull PhpCommandSettings command,
               final @NotNull String className,
               final @NotNull String configFilePath)
    throws ExecutionException;

  void runDirectory(final @NotNull Project project,
                    final @NotNull PhpCommandSettings command,
                    final @NotNull String directory,
                    final @NotNull String configFilePath)
    throws ExecutionException;

  void runFile(final @NotNull Project project,
               final @NotNull PhpCommandSettings command,
               final @NotNull String file,
               final @NotNull String configFilePath)
    throws ExecutionException;

  /**
   * Targets one method, so both the class name and the method name are required.
   */
  void runMethod(final @NotNull Project project,
                 final @NotNull PhpCommandSettings command,
                 final @NotNull String className,
                 final @NotNull String methodName,
                 final @NotNull String configFilePath)
    throws ExecutionException;
}
