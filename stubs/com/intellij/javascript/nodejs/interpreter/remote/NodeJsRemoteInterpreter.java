// Stand-in for the Node.js plug-in's NodeJsRemoteInterpreter: a Node.js interpreter in a container, a VM or on another host.
package com.intellij.javascript.nodejs.interpreter.remote;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NodeJsRemoteInterpreter extends NodeJsInterpreter {
  /** docker, docker-compose, vagrant, ssh. */
  public abstract @NotNull String getRemoteType();

  public static boolean isDocker(@Nullable NodeJsInterpreter interpreter) { return isOfType(interpreter, "docker"); }

  public static boolean isDockerCompose(@Nullable NodeJsInterpreter interpreter) { return isOfType(interpreter, "docker-compose"); }

  public static boolean isVagrant(@Nullable NodeJsInterpreter interpreter) { return isOfType(interpreter, "vagrant"); }

  private static boolean isOfType(@Nullable NodeJsInterpreter interpreter, String type) {
    return interpreter instanceof NodeJsRemoteInterpreter remote && remote.getRemoteType().equals(type);
  }
}
