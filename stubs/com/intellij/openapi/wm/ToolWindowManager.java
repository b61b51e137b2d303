// Stand-in for the IDE platform's ToolWindowManager: the tool windows of a project (made on first request; nothing is painted).
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.impl.ContentManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToolWindowManager {
  private static final Key<ToolWindowManager> KEY = Key.create("stand-in ToolWindowManager");
  private final Map<String, ToolWindow> myWindows = new LinkedHashMap<>();
  private Project myProject;

  public static @NotNull ToolWindowManager getInstance(@NotNull Project project) {
    synchronized (ToolWindowManager.class) {
      ToolWindowManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new ToolWindowManager();
        manager.myProject = project;
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  /** The tool window with the id (the known ids of ToolWindowId always have one). */
  public synchronized @Nullable ToolWindow getToolWindow(@Nullable String id) {
    if (id == null) return null;
    // Any id gets a tool window here, made on first request. The platform gives null for an id
    // with no registered tool window.
    return myWindows.computeIfAbsent(id, i -> new PlainToolWindow(i, this));
  }

  public synchronized String @NotNull [] getToolWindowIds() {
    return myWindows.keySet().toArray(new String[0]);
  }

  private static final class PlainToolWindow implements ToolWindow {
    private final String myId;
    private final ToolWindowManager myManager;
    private final ContentManager myContentManager = new ContentManagerImpl();
    private boolean myVisible;
    private boolean myFilled;

    PlainToolWindow(String id, ToolWindowManager manager) { myId = id; myManager = manager; }

    @Override public @NotNull String getId() { return myId; }

    @Override public @NotNull ContentManager getContentManager() { return myContentManager; }

    @Override
    public void activate(@Nullable Runnable runnable) {
      if (!myFilled) {
        // the first time it is shown, the factory registered for the id (when it applies to the project) fills it
        myFilled = true;
        for (ToolWindowEP ep : ToolWindowEP.EP_NAME.getExtensionList()) {
          if (!myId.equals(ep.id)) continue;
          ToolWindowFactory factory = ep.getToolWindowFactory();
          if (factory.isApplicable(myManager.myProject)) factory.createToolWindowContent(myManager.myProject, this);
        }
      }
      boolean shown = !myVisible;
      myVisible = true;
      if (shown) myManager.myProject.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC).stateChanged(myManager);
      if (runnable != null) runnable.run();
    }

    @Override
    public boolean isVisible() { return myVisible; }
  }
}
