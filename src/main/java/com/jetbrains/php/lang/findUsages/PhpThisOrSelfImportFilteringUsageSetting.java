/*
 * Application-wide persisted setting, stored in usageView.xml, that records whether $this/self
 * references should be shown; it defaults to false. getState returns the component itself, so its
 * public field is what gets serialized. loadState copies the loaded values into the live instance.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "PhpThisOrSelfImportFilteringUsageSetting",
  storages = @Storage("usageView.xml"),
  category = SettingsCategory.CODE
)
public class PhpThisOrSelfImportFilteringUsageSetting implements PersistentStateComponent<PhpThisOrSelfImportFilteringUsageSetting> {
  public static PhpThisOrSelfImportFilteringUsageSetting getInstance() {
    // Looked up as an application-level service, so one instance is shared across projects.
    return ApplicationManager.getApplication().getService(PhpThisOrSelfImportFilteringUsageSetting.class);
  }

  /**
   * Public field that the XML serializer saves and restores; it starts as false until a stored
   * state is loaded.
   */
  public boolean SHOW_THIS_OR_SELF_REFERENCES = false;

  @Override
  @Nullable
  public PhpThisOrSelfImportFilteringUsageSetting getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull PhpThisOrSelfImportFilteringUsageSetting state) {
    // Copying the fields into this instance means holders of the existing instance see the loaded
    // value.
    XmlSerializerUtil.copyBean(state, this);
  }
}
