package com.jetbrains.php.profiler;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.php.profiler.xdebug.model2.XModel;
import org.jetbrains.annotations.NotNull;

public final class ProfilerUtil {
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroupManager.getInstance().getNotificationGroup("PHP Profiler");

  private ProfilerUtil() {
  }

  /**
   * Opens the model of an Xdebug snapshot in an editor tab titled with the snapshot's name; the tab's file carries the model.
   */
  @NotNull
  public static LightVirtualFile openProfilerXDebugSnapshot(@NotNull Project project, @NotNull String fileName, @NotNull XModel model) {
    LightVirtualFile file = new LightVirtualFile(fileName);
    XModel.store(file, model);
    FileEditorManager.getInstance(project).openFile(file, true);
    return file;
  }
}
