// Stand-in for the IDE platform's ToolWindowManager: the tool windows of a project (made on first request; nothing is painted).
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.impl.ContentManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToolWindowManager {
  private static final Key<ToolWindowManager> KEY = Key.create("stand-in ToolWindowManager");
  private final Map<String, ToolWindow> myWindows = new LinkedHashMap<>();

  public static @NotNull ToolWindowManager getInstance(@NotNull Project project) {
    synchronized (ToolWindowManager.class) {
      ToolWindowManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new ToolWindowManager();
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  /** The tool window with the id (the known ids of ToolWindowId always have one). */
  public synchronized @Nullable ToolWindow getToolWindow(@Nullable String id) {
    if (id == null) return null;
    return myWindows.computeIfAbsent(id, PlainToolWindow::new);
  }

  public synchronized String @NotNull [] getToolWindowIds() {
    return myWindows.keySet().toArray(new String[0]);
  }

  private static final class PlainToolWindow implements ToolWindow {
    private final String myId;
    private final ContentManager myContentManager = new ContentManagerImpl();
    private boolean myVisible;

    PlainToolWindow(String id) { myId = id; }

    @Override public @NotNull String getId() { return myId; }

    @Override public @NotNull ContentManager getContentManager() { return myContentManager; }

    @Override
    public void activate(@Nullable Runnable runnable) {
      myVisible = true;
      if (runnable != null) runnable.run();
    }

    public boolean isVisible() { return myVisible; }
  }
}
