// Stand-in for the IDE platform's MessageView: the tabs of a project's Messages tool window.
package com.intellij.ui.content;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.ui.content.impl.ContentManagerImpl;
import org.jetbrains.annotations.NotNull;

public class MessageView {
  private static final Key<MessageView> KEY = Key.create("stand-in MessageView");
  private final ContentManager myContentManager = new ContentManagerImpl();

  public static @NotNull MessageView getInstance(@NotNull Project project) {
    synchronized (MessageView.class) {
      MessageView view = project.getUserData(KEY);
      if (view == null) {
        view = new MessageView();
        project.putUserData(KEY, view);
      }
      return view;
    }
  }

  public @NotNull ContentManager getContentManager() { return myContentManager; }

  /** Runs the runnable once the tool window is ready (here at once). */
  public void runWhenInitialized(@NotNull Runnable runnable) { runnable.run(); }
}
