/*
 * Project-level service that stores the Mess Detector tool configurations and persists them
 * through the platform's state mechanism. The service instance is itself the state object:
 * getState hands back this, and loadState copies the loaded values into it.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.jetbrains.php.tools.quality.QualityToolProjectConfiguration;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state goes to the workspace file, so these settings belong to the local workspace.
 */
@State(name = "MessDetectorProjectConfiguration", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public class MessDetectorProjectConfiguration extends QualityToolProjectConfiguration<MessDetectorConfiguration>
  implements PersistentStateComponent<MessDetectorProjectConfiguration> {

  @Override
  protected QualityToolType<MessDetectorConfiguration> getQualityToolType() {
    return MessDetectorQualityToolType.INSTANCE;
  }

  /**
   * Obtained via project.getService, so each project has its own instance.
   */
  public static MessDetectorProjectConfiguration getInstance(Project project) {
    return project.getService(MessDetectorProjectConfiguration.class);
  }

  @Override
  @Nullable
  public MessDetectorProjectConfiguration getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull MessDetectorProjectConfiguration state) {
    // copyBean copies the deserialized properties into this instance, so code already holding the
    // service reference sees the loaded values.
    XmlSerializerUtil.copyBean(state, this);
  }
}
