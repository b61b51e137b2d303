// Stand-in for the IDE platform's EditorBasedStatusBarPopup: a status bar widget showing a state of the selected file, with a popup on click.
package com.intellij.openapi.wm.impl.status;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditorBasedStatusBarPopup implements StatusBarWidget {
  protected final Project myProject;
  private final boolean myWriteableFileRequired;
  private WidgetState myState = WidgetState.HIDDEN;
  private StatusBar myStatusBar;

  protected EditorBasedStatusBarPopup(@NotNull Project project, boolean writeableFileRequired) {
    myProject = project;
    myWriteableFileRequired = writeableFileRequired;
  }

  public @NotNull Project getProject() { return myProject; }

  @Override
  public void install(@NotNull StatusBar statusBar) {
    myStatusBar = statusBar;
    registerCustomListeners();
    update();
  }

  /** Subscribes to what else changes the widget's state; called when the widget is installed. */
  protected void registerCustomListeners() { }

  /** Called when a document of the selected editor changes. */
  protected void updateForDocument(@Nullable com.intellij.openapi.editor.Document document) { }

  /** Computes the state again for the selected file (or for none). */
  public void update() {
    // This stub computes the state at once on the calling thread; the platform queues the update
    // and applies it later.
    VirtualFile file = FileEditorManager.getInstance(myProject).getSelectedFile();
    if (file != null && myWriteableFileRequired && !file.isWritable()) file = null;
    updateForFile(file);
    myState = getWidgetState(file);
    if (myStatusBar != null) myStatusBar.updateWidget(ID());
  }

  /** The state last computed: the text and tooltip shown. */
  public @NotNull WidgetState getState() { return myState; }

  protected abstract @NotNull WidgetState getWidgetState(@Nullable VirtualFile file);

  protected abstract @Nullable ListPopup createPopup(@NotNull DataContext context);

  protected void updateForFile(@Nullable VirtualFile file) { }

  protected abstract @NotNull StatusBarWidget createInstance(@NotNull Project project);

  /** What the widget shows. */
  public static class WidgetState {
    public static final WidgetState HIDDEN = new WidgetState("", "", false);

    private final String myToolTip;
    private final String myText;
    private final boolean myActionEnabled;

    public WidgetState(@Nullable String toolTip, @Nullable String text, boolean actionEnabled) {
      myToolTip = toolTip == null ? "" : toolTip;
      myText = text == null ? "" : text;
      myActionEnabled = actionEnabled;
    }

    public @NotNull String getToolTip() { return myToolTip; }

    public @NotNull String getText() { return myText; }

    public boolean isActionEnabled() { return myActionEnabled; }
  }
}
