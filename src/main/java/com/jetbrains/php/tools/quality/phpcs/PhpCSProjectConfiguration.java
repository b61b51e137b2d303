/*
 * Stores this project-level PHP_CodeSniffer settings object in the workspace file and ties the
 * shared quality-tool project configuration to the PHP_CodeSniffer tool type. Each project gets
 * its instance as a service; getState hands over the live instance for saving, and loadState
 * copies the loaded values onto it.
 */
package com.jetbrains.php.tools.quality.phpcs;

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

@State(name = "PHPCodeSnifferProjectConfiguration", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public class PhpCSProjectConfiguration extends QualityToolProjectConfiguration<PhpCSConfiguration>
  implements PersistentStateComponent<PhpCSProjectConfiguration> {

  @Override
  protected QualityToolType<PhpCSConfiguration> getQualityToolType() {
    return PhpCSQualityToolType.INSTANCE;
  }

  public static PhpCSProjectConfiguration getInstance(Project project) {
    return project.getService(PhpCSProjectConfiguration.class);
  }

  @Override
  @Nullable
  public PhpCSProjectConfiguration getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull PhpCSProjectConfiguration state) {
    // The properties are copied into this instance instead of replacing it, so callers that
    // already hold the service see the loaded values.
    XmlSerializerUtil.copyBean(state, this);
  }
}
