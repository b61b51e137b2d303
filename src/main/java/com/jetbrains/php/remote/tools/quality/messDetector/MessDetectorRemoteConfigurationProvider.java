/*
 * Connects Mess Detector settings that are tied to an interpreter to the quality-tool framework.
 * It recognizes their XML tag and rebuilds them with the XML serializer. It wraps their settings
 * form and creates new ones either from a dialog or directly from an interpreter. Settings made
 * through the dialog start from the project's local Mess Detector settings via
 * fillDefaultSettings, and this class's fillSettingsByDefaultValue then overrides the timeout.
 */
package com.jetbrains.php.remote.tools.quality.messDetector;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.NullableFunction;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.tools.quality.QualityToolByInterpreterConfigurableForm;
import com.jetbrains.php.remote.tools.quality.QualityToolByInterpreterDialog;
import com.jetbrains.php.tools.quality.QualityToolConfigurableForm;
import com.jetbrains.php.tools.quality.messDetector.MessDetectorConfigurableForm;
import com.jetbrains.php.tools.quality.messDetector.MessDetectorConfiguration;
import com.jetbrains.php.tools.quality.messDetector.MessDetectorConfigurationManager;
import com.jetbrains.php.tools.quality.messDetector.MessDetectorConfigurationProvider;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessDetectorRemoteConfigurationProvider extends MessDetectorConfigurationProvider {
  @NonNls private static final String PHPMD_BY_INTERPRETER = "phpmd_by_interpreter";

  /**
   * Exact, case-sensitive match on the element's tag name.
   */
  public boolean canLoad(@NotNull String tagName) {
    return StringUtil.equals(tagName, PHPMD_BY_INTERPRETER);
  }

  @Override
  @Nullable
  public MessDetectorConfiguration load(@NotNull Element element) {
    // Builds a new MessDetectorRemoteConfiguration and fills it from the element, including the
    // interpreter_id attribute.
    return XmlSerializer.deserialize(element, MessDetectorRemoteConfiguration.class);
  }

  @Override
  @Nullable
  public QualityToolConfigurableForm<MessDetectorRemoteConfiguration> createConfigurationForm(@NotNull Project project,
                                                                                              @NotNull MessDetectorConfiguration settings) {
    // Only interpreter-bound settings get a form here, and any other settings object yields null.
    // The standard Mess Detector form becomes the delegate of the interpreter-specific wrapper
    // form.
    if (settings instanceof MessDetectorRemoteConfiguration) {
      MessDetectorRemoteConfiguration remoteConfiguration = (MessDetectorRemoteConfiguration)settings;
      MessDetectorConfigurableForm<MessDetectorRemoteConfiguration> delegate = new MessDetectorConfigurableForm<>(project, remoteConfiguration);
      return new QualityToolByInterpreterConfigurableForm<>(project, remoteConfiguration, delegate);
    }
    return null;
  }

  @Override
  public MessDetectorConfiguration createNewInstance(@Nullable Project project,
                                                     @NotNull List<MessDetectorConfiguration> existingSettings) {
    // The dialog receives the existing settings, the tool's display name and the settings class to
    // create.
    QualityToolByInterpreterDialog<MessDetectorConfiguration, MessDetectorRemoteConfiguration> dialog =
      new QualityToolByInterpreterDialog<>(project, existingSettings, "Mess Detector", MessDetectorRemoteConfiguration.class);
    // Returns null when the dialog is cancelled or the chosen name maps to a null or empty id, so
    // no settings are created without an interpreter.
    if (dialog.showAndGet()) {
      String id = PhpInterpretersManagerImpl.getInstance(project).findInterpreterId(dialog.getSelectedInterpreterName());
      if (StringUtil.isNotEmpty(id)) {
        MessDetectorRemoteConfiguration settings = new MessDetectorRemoteConfiguration();
        settings.setInterpreterId(id);
        // The interpreter's additional data feeds the defaults. The final flag tells
        // fillDefaultSettings whether that data belongs to a remote interpreter.
        PhpSdkAdditionalData data = PhpInterpretersManagerImpl.getInstance(project).findInterpreterDataById(id);
        fillDefaultSettings(project, settings, MessDetectorConfigurationManager.getInstance(project).getLocalSettings(), data,
                            data instanceof PhpRemoteSdkAdditionalData);
        return settings;
      }
    }
    return null;
  }

  @Override
  public MessDetectorConfiguration createConfigurationByInterpreter(@NotNull PhpInterpreter interpreter) {
    // Sets only the interpreter id and fills no defaults, unlike createNewInstance, so the other
    // fields keep their constructor values.
    MessDetectorRemoteConfiguration settings = new MessDetectorRemoteConfiguration();
    settings.setInterpreterId(interpreter.getId());
    return settings;
  }

  @Override
  protected void fillSettingsByDefaultValue(@NotNull MessDetectorConfiguration settings,
                                            @NotNull MessDetectorConfiguration localConfiguration,
                                            @NotNull NullableFunction<String, String> preparePath) {
    // The base defaults run first, so the timeout set next replaces any timeout they assigned.
    super.fillSettingsByDefaultValue(settings, localConfiguration, preparePath);
    // timeout in milliseconds for runs through an interpreter
    settings.setTimeout(30000);
  }
}
