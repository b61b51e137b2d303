/*
 * Base for creating and loading quality-tool configurations of type C. Subclasses decide which
 * stored type ids they accept, rebuild a configuration from XML, build a settings form, and create
 * new or interpreter-based instances. The protected helpers copy the tool path and timeout from a
 * local configuration into a new one. When the interpreter is remote, the path is first mapped to
 * the remote side.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.NullableFunction;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QualityToolConfigurationProvider<C extends QualityToolConfiguration> {

  public abstract boolean canLoad(@NotNull String temporaryConfigurationTypeId);

  @Nullable
  public abstract C load(@NotNull Element element);

  @Nullable
  public abstract QualityToolConfigurableForm createConfigurationForm(@NotNull Project project, @NotNull C quality);

  public abstract C createNewInstance(@Nullable Project project, @NotNull List<C> currentConfigurations);

  protected void fillSettingsByDefaultValue(@NotNull C settings,
                                            @NotNull C localConfiguration,
                                            @NotNull NullableFunction<String, String> preparePath) {
    // The mapper may return null, for example for a null local path. The path is then left
    // unchanged, while the timeout is still copied.
    String toolPath = preparePath.fun(localConfiguration.getToolPath());
    if (StringUtil.isNotEmpty(toolPath)) {
      // A trailing .bat is dropped, so tool.bat is stored as tool.
      settings.setToolPath(StringUtil.trimEnd(toolPath, ".bat"));
    }
    settings.setTimeout(localConfiguration.getTimeout());
  }

  public abstract C createConfigurationByInterpreter(@NotNull PhpInterpreter interpreter);

  protected void fillDefaultSettings(@Nullable Project project,
                                   C settings,
                                   C local,
                                   PhpSdkAdditionalData data,
                                   boolean isRemote) {
    PhpRemoteInterpreterManager interpreterManager = PhpRemoteInterpreterManager.getInstance();
    // Without a remote interpreter manager, neither branch runs and the settings keep their
    // current values.
    if (interpreterManager == null) {
      return;
    }

    if (isRemote) {
      final PathMappingSettings settings1 = interpreterManager.createPathMappings(project, data);
      // For a remote interpreter with no project, nothing is copied at all.
      if (project != null) {
        fillSettingsByDefaultValue(settings, local, localPath-> localPath == null ? null : settings1.convertToRemote(localPath));
      }
    } else {
      fillSettingsByDefaultValue(settings, local, localPath -> localPath);
    }
  }
}
