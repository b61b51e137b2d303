/*
 * Decides, whenever editor notifications are computed for a file, whether that editor gets the
 * Composer quick actions panel; the key identifies that panel among the editor's notifications.
 */
package com.jetbrains.php.composer.editor;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotifications;
import com.jetbrains.php.composer.ComposerDataService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ComposerEditorNotificationPanelProvider extends EditorNotifications.Provider<ComposerEditorNotificationPanel> {
  private static final Key<ComposerEditorNotificationPanel> PANEL_KEY = Key.create("ComposerEditorPanel");

  @Override
  public @NotNull Key<ComposerEditorNotificationPanel> getKey() {
    return PANEL_KEY;
  }

  @Override
  public @Nullable ComposerEditorNotificationPanel createNotificationPanel(@NotNull VirtualFile file,
                                                                          @NotNull FileEditor fileEditor,
                                                                          @NotNull Project project) {
    // Only a file named exactly composer.json, compared case-sensitively, on the local file system
    // qualifies; any other file gets no panel.
    if ("composer.json".equals(file.getName()) && file.isInLocalFileSystem()) {
      ComposerDataService dataService = ComposerDataService.getInstance(project);
      // The project-level setting can switch the panel off, in which case null is returned just as
      // for other files.
      if (dataService.isShowQuickActionsPanel()) {
        return new ComposerEditorNotificationPanel(project, file, fileEditor);
      }
    }

    return null;
  }
}
