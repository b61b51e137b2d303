// Stand-in for the Node.js plug-in's NodeTargetRun: a Node.js run on a target (this machine, a container, WSL): its command line, paths, ports and node options.
package com.intellij.javascript.nodejs.execution;

import com.intellij.execution.target.HostPort;
import com.intellij.execution.target.ResolvedPortBinding;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import java.util.ArrayList;
import java.util.List;

public class NodeTargetRun {
  private final NodeJsInterpreter myInterpreter;
  private final TargetEnvironmentRequest myRequest;
  private final TargetedCommandLineBuilder myCommandLineBuilder = new TargetedCommandLineBuilder();
  private final List<TargetValue<String>> myEnvironmentNodeOptions = new ArrayList<>();
  private final List<TargetValue<String>> myCommandLineNodeOptions = new ArrayList<>();

  public NodeTargetRun(@NotNull NodeJsInterpreter interpreter, @NotNull TargetEnvironmentRequest request) {
    myInterpreter = interpreter;
    myRequest = request;
  }

  public @NotNull NodeJsInterpreter getInterpreter() { return myInterpreter; }

  public @NotNull TargetEnvironmentRequest getRequest() { return myRequest; }

  public @NotNull TargetedCommandLineBuilder getCommandLineBuilder() { return myCommandLineBuilder; }

  /** The local path as seen on the target (the same path when the target is this machine). */
  public @NotNull TargetValue<String> path(@NotNull String localPath) { return TargetValue.fixed(localPath); }

  /** Where a local port is reachable from the target (the same loopback port here). */
  public @NotNull Promise<ResolvedPortBinding> localPortBinding(int localPort) {
    // Both ends of the binding are the same loopback port whatever the target; the real class
    // resolves where the port is reachable from the target.
    HostPort endpoint = new HostPort("127.0.0.1", localPort);
    return Promises.resolvedPromise(new ResolvedPortBinding(endpoint, endpoint));
  }

  /** Node options for NODE_OPTIONS (viaEnvironment) or for the command line before the script. */
  @SafeVarargs
  public final void addNodeOptions(boolean viaEnvironment, TargetValue<String> @NotNull ... options) {
    (viaEnvironment ? myEnvironmentNodeOptions : myCommandLineNodeOptions).addAll(List.of(options));
  }

  public @NotNull List<TargetValue<String>> getNodeOptions(boolean viaEnvironment) {
    return viaEnvironment ? myEnvironmentNodeOptions : myCommandLineNodeOptions;
  }

  /** NODE_OPTIONS with the options appended to the existing value; an option with a space or quote is quoted. */
  public static @NotNull String formatNodeOptions(@Nullable String existing, @NotNull List<String> options) {
    StringBuilder result = new StringBuilder(existing == null ? "" : existing.trim());
    for (String option : options) {
      if (!result.isEmpty()) result.append(' ');
      if (option.indexOf(' ') >= 0 || option.indexOf('"') >= 0) result.append('"').append(option.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
      else result.append(option);
    }
    return result.toString();
  }
}
