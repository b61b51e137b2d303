/*
 * Combines a project-level and an application-level Mess Detector settings store behind one
 * per-project service. Both stores save to php.xml under the state name "MessDetector", and the
 * application store has roaming disabled. The generic manager base class uses the two stores
 * through myProjectManager and myApplicationManager.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolConfigurationManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessDetectorConfigurationManager extends QualityToolConfigurationManager<MessDetectorConfiguration> {
  /**
   * Public constant that callers can use as the default per-file message cap.
   */
  public static final int DEFAULT_MAX_MESSAGES_PER_FILE = 50;

  public MessDetectorConfigurationManager(@Nullable Project project) {
    super(project);

    // With a null project, only the application store is assigned here.
    if (project != null) {
      myProjectManager = project.getService(MessDetectorProjectConfigurationManager.class);
    }

    myApplicationManager = ApplicationManager.getApplication().getService(MessDetectorAppConfigurationManager.class);
  }

  public static MessDetectorConfigurationManager getInstance(@NotNull Project project) {
    return project.getService(MessDetectorConfigurationManager.class);
  }

  @State(name= "MessDetector",
    storages = {
      @Storage(value = "php.xml")})
  static class MessDetectorProjectConfigurationManager extends MessDetectorConfigurationBaseManager {
  }

  /**
   * Same file and state name as the project store, but RoamingType.DISABLED keeps these
   * application settings out of settings sync.
   */
  @State(name= "MessDetector",
    storages = {
      @Storage(value = "php.xml", roamingType = RoamingType.DISABLED)})
  static class MessDetectorAppConfigurationManager extends MessDetectorConfigurationBaseManager {
  }
}
