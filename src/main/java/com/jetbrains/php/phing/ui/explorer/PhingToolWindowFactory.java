package com.jetbrains.php.phing.ui.explorer;

import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.jetbrains.php.phing.PhingBuildFile;
import com.jetbrains.php.phing.PhingStateService;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The Phing tool window: one content holding the Phing explorer. The content is made when the
 * tool window is first shown, or as soon as a build file is added while the window has none yet.
 */
public final class PhingToolWindowFactory implements ToolWindowFactory, DumbAware {
  @NonNls public static final String TOOL_WINDOW_ID = "Phing";

  @Override
  public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
    // Both the platform and the buildFileAdded listener call this method. Whichever comes first
    // makes the content, and this check keeps a second explorer out.
    if (toolWindow.getContentManager().getContentCount() > 0) return;
    final PhingExplorer explorer = new PhingExplorer(project);
    final Content content = ContentFactory.getInstance().createContent(explorer, "", false);
    toolWindow.getContentManager().addContent(content);
    // The explorer lives as long as the project's Phing state.
    Disposer.register(PhingStateService.getInstance(project), explorer);
  }

  /** Fills the registered tool window once the first build file is added. */
  public void initToolWindowListener(@NotNull PhingStateService stateService) {
    stateService.addPhingStateListener(new PhingStateListener() {
      @Override
      public void buildFileAdded(PhingBuildFile buildFile) {
        final Project project = buildFile.getProject();
        // Null when no Phing tool window is registered for the project; then no content is made.
        final ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID);
        if (toolWindow != null) {
          createToolWindowContent(project, toolWindow);
        }
      }

      @Override
      public void buildFileRemoved(PhingBuildFile buildFile) {
      }

      @Override
      public void buildFileChanged(PhingBuildFile buildFile) {
      }
    });
  }
}
