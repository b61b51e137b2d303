// Stand-in for the platform's CommandLineDebugConfigurator: adds what a debugger needs to the command line of a Node.js process.
package com.intellij.javascript.debugger;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.function.UnaryOperator;

public interface CommandLineDebugConfigurator {
  /** Before the run configuration adds its own parameters to a local command line. */
  default void beforeBaseConfiguring(@NotNull GeneralCommandLine commandLine) { }

  /** After the run configuration added its own parameters to a local command line. */
  default void afterBaseConfiguring(@NotNull GeneralCommandLine commandLine) { }

  /** Before the run configuration builds a target run; options added here go to node before the script. */
  default void beforeBaseConfiguring(@NotNull NodeTargetRun targetRun, @NotNull List<? super String> nodeOptions) { }

  default void afterBaseConfiguring(@NotNull NodeTargetRun targetRun) { }

  /** Filters the process output: returns the text to show (empty to hide it). */
  default @NotNull UnaryOperator<String> createMessagesFilter() { return UnaryOperator.identity(); }
}
