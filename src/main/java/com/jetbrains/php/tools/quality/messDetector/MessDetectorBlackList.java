package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolBlackList;

/**
 * Stored in the workspace file, so the ignore list stays per user and is not shared through the
 * project files.
 */
@State(name = "MessDetectorBlackList", storages = @Storage("$WORKSPACE_FILE$"))
public class MessDetectorBlackList extends QualityToolBlackList {

  public static MessDetectorBlackList getInstance(Project project) {
    return project.getService(MessDetectorBlackList.class);
  }
}
