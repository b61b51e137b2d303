// Stand-in for the IDE platform's RunManagerListener: hears of changes to the run configurations (message bus topic).
package com.intellij.execution;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface RunManagerListener {
  Topic<RunManagerListener> TOPIC = Topic.create("RunManager", RunManagerListener.class);

  default void runConfigurationAdded(@NotNull RunnerAndConfigurationSettings settings) { }

  default void runConfigurationRemoved(@NotNull RunnerAndConfigurationSettings settings) { }

  default void beforeRunTasksChanged() { }
}
