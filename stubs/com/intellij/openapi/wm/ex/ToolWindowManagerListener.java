// Stand-in for the IDE platform's ToolWindowManagerListener: hears that tool windows were shown or hidden (message bus topic).
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface ToolWindowManagerListener {
  Topic<ToolWindowManagerListener> TOPIC = Topic.create("tool window events", ToolWindowManagerListener.class);

  default void stateChanged(@NotNull ToolWindowManager toolWindowManager) { }
}
