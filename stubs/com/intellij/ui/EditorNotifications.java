// Stand-in for the IDE platform's EditorNotifications: asks the registered providers for the panels shown above a file's editors.
package com.intellij.ui;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EditorNotifications {
  public static final ExtensionPointName<Provider<?>> EP_PROJECT = ExtensionPointName.create("com.intellij.editorNotificationProvider");
  private static final Key<EditorNotifications> KEY = Key.create("stand-in EditorNotifications");

  private final Project myProject;
  private final Map<VirtualFile, List<JComponent>> myPanels = new LinkedHashMap<>();

  protected EditorNotifications(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull EditorNotifications getInstance(@NotNull Project project) {
    synchronized (EditorNotifications.class) {
      EditorNotifications instance = project.getUserData(KEY);
      if (instance == null) {
        instance = new EditorNotifications(project);
        project.putUserData(KEY, instance);
      }
      return instance;
    }
  }

  /** Asks every provider again for the panels of the file (for the given editor). */
  public synchronized @NotNull List<JComponent> updateNotifications(@NotNull VirtualFile file, @NotNull FileEditor editor) {
    List<JComponent> panels = new ArrayList<>();
    for (Provider<?> provider : EP_PROJECT.getExtensionList(myProject)) {
      JComponent panel = provider.createNotificationPanel(file, editor, myProject);
      if (panel != null) panels.add(panel);
    }
    myPanels.put(file, panels);
    return panels;
  }

  /** Drops the panels computed for the file; they are asked for again when its editor shows. */
  public synchronized void updateNotifications(@NotNull VirtualFile file) {
    // Nothing is recomputed here; the platform asks the providers again and refreshes the open
    // editors.
    myPanels.remove(file);
  }

  /** Drops the panels computed so far; they are asked for again when the files' editors show. */
  public synchronized void updateAllNotifications() {
    myPanels.clear();
  }

  /** The panels last computed for the file. */
  public synchronized @NotNull List<JComponent> getPanels(@NotNull VirtualFile file) {
    return myPanels.getOrDefault(file, List.of());
  }

  /** Makes the panel shown above a file's editor (or none). */
  public abstract static class Provider<T extends JComponent> {
    public abstract @NotNull Key<T> getKey();

    public abstract @Nullable T createNotificationPanel(@NotNull VirtualFile file, @NotNull FileEditor fileEditor, @NotNull Project project);
  }
}
