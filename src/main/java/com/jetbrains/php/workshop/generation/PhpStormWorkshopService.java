package com.jetbrains.php.workshop.generation;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The flag is stored in the workspace file, per project, rather than in the shared project
 * settings.
 */
@State(
  name = "PhpStormWorkshopConfiguration",
  storages = @Storage(StoragePathMacros.WORKSPACE_FILE)
)
public class PhpStormWorkshopService implements PersistentStateComponent<PhpStormWorkshopService> {
  /**
   * The public field is what the XML serializer persists, because the service itself is its own
   * state.
   */
  public boolean isEnabled;

  public static PhpStormWorkshopService getInstance(Project project) {
    return project.getService(PhpStormWorkshopService.class);
  }

  public void setEnabled(boolean enabled) {
    isEnabled = enabled;
  }

  @Nullable
  @Override
  public PhpStormWorkshopService getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull PhpStormWorkshopService state) {
    // Copies the loaded fields into this instance so the registered service object stays the same.
    XmlSerializerUtil.copyBean(state, this);
  }

  public boolean isEnabled() {
    return isEnabled;
  }
}
