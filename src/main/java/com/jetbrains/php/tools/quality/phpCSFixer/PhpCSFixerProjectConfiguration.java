/*
 * Project-level service that holds the PHP CS Fixer tool configurations and is saved in the
 * workspace file under the name PHPCSFixerProjectConfiguration. getState returns the object
 * itself, so the serializer writes its live fields. loadState copies saved bean properties into
 * this same instance.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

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

@State(name = "PHPCSFixerProjectConfiguration", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public class PhpCSFixerProjectConfiguration extends QualityToolProjectConfiguration<PhpCSFixerConfiguration>
  implements PersistentStateComponent<PhpCSFixerProjectConfiguration> {
  @Override
  public @Nullable PhpCSFixerProjectConfiguration getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull PhpCSFixerProjectConfiguration state) {
    // Copies field by field into the existing service, so callers holding this instance see the
    // loaded values.
    XmlSerializerUtil.copyBean(state, this);
  }

  /**
   * Links this configuration holder to the single PHP CS Fixer tool type.
   */
  @Override
  protected QualityToolType<PhpCSFixerConfiguration> getQualityToolType() {
    return PhpCSFixerQualityToolType.INSTANCE;
  }

  /**
   * Looks up the per-project service; the options panel uses it to find the selected
   * configuration.
   */
  public static PhpCSFixerProjectConfiguration getInstance(Project project) {
    return project.getService(PhpCSFixerProjectConfiguration.class);
  }
}
