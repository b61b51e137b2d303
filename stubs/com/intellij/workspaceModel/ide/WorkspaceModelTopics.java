// Stand-in for the IDE platform's WorkspaceModelTopics: the message-bus topic of project model changes.
package com.intellij.workspaceModel.ide;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public final class WorkspaceModelTopics {
  public static final Topic<WorkspaceModelChangeListener> CHANGED = new Topic<>("Workspace Model Changed", WorkspaceModelChangeListener.class);
  private static final WorkspaceModelTopics INSTANCE = new WorkspaceModelTopics();

  private WorkspaceModelTopics() { }

  /**
   * The project is ignored here; the platform keeps one instance per project.
   */
  public static @NotNull WorkspaceModelTopics getInstance(@NotNull Project project) { return INSTANCE; }

  /** The stand-in's modules are loaded when the project opens, so the listener is subscribed at once. */
  public void subscribeAfterModuleLoading(@NotNull MessageBusConnection connection, @NotNull WorkspaceModelChangeListener listener) {
    connection.subscribe(CHANGED, listener);
  }
}
