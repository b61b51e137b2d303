// Stand-in for the IDE platform's ProjectTopics: the message bus topics of a project's model.
package com.intellij;

import com.intellij.openapi.project.ModuleListener;
import com.intellij.util.messages.Topic;

public final class ProjectTopics {
  public static final Topic<ModuleListener> MODULES = new Topic<>("modules added or removed", ModuleListener.class);

  private ProjectTopics() {
  }
}
