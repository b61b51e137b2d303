// Stand-in for the IDE platform's EnvsBuilder: collects a container's environment as NAME=value entries.
package com.intellij.docker.remote.run.common;

import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A variable added again replaces the earlier value and keeps its place; the parent environment, when passed, goes first. */
public final class EnvsBuilder {
  private final Map<String, String> myEnvs = new LinkedHashMap<>();
  private boolean myPassParentEnvironment;

  private EnvsBuilder() {
  }

  public static @NotNull EnvsBuilder builder() { return new EnvsBuilder(); }

  public @NotNull EnvsBuilder addEnv(@NotNull String name, String value) {
    myEnvs.put(name, value == null ? "" : value);
    return this;
  }

  public @NotNull EnvsBuilder addEnvs(@NotNull Map<String, String> envs) {
    envs.forEach(this::addEnv);
    return this;
  }

  public @NotNull EnvsBuilder addEnvs(@NotNull List<DockerEnvVarImpl> envs) {
    for (DockerEnvVarImpl env : envs) {
      if (env.getName() != null && !env.getName().isEmpty()) addEnv(env.getName(), env.getValue());
    }
    return this;
  }

  public @NotNull EnvsBuilder withPassParentEnvironment(boolean passParentEnvironment) {
    myPassParentEnvironment = passParentEnvironment;
    return this;
  }

  public @NotNull List<String> buildEnvs() {
    Map<String, String> all = new LinkedHashMap<>();
    if (myPassParentEnvironment) all.putAll(System.getenv());
    all.putAll(myEnvs);
    List<String> result = new ArrayList<>();
    all.forEach((name, value) -> result.add(name + "=" + value));
    return result;
  }
}
