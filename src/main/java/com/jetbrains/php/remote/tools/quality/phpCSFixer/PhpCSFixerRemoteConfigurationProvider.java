/*
 * Connects PHP CS Fixer settings that are tied to an interpreter to the quality-tool framework. It
 * matches their XML tag, restores them with the XML serializer and wraps their settings form. It
 * also builds new instances from an interpreter-selection dialog or straight from an interpreter.
 * Dialog-created settings take their defaults from the project's local PHP CS Fixer settings
 * through fillDefaultSettings, after which this class's fillSettingsByDefaultValue fixes the
 * timeout.
 */
package com.jetbrains.php.remote.tools.quality.phpCSFixer;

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
import com.jetbrains.php.tools.quality.phpCSFixer.PhpCSFixerConfigurableForm;
import com.jetbrains.php.tools.quality.phpCSFixer.PhpCSFixerConfiguration;
import com.jetbrains.php.tools.quality.phpCSFixer.PhpCSFixerConfigurationManager;
import com.jetbrains.php.tools.quality.phpCSFixer.PhpCSFixerConfigurationProvider;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSFixerRemoteConfigurationProvider extends PhpCSFixerConfigurationProvider {
  @NonNls private static final String PHPCS_FIXER_BY_INTERPRETER = "phpcs_fixer_by_interpreter";

  /**
   * Exact, case-sensitive comparison with the element's tag name.
   */
  public boolean canLoad(@NotNull String tagName) {
    return StringUtil.equals(tagName, PHPCS_FIXER_BY_INTERPRETER);
  }

  @Override
  @Nullable
  public PhpCSFixerConfiguration load(@NotNull Element element) {
    // Creates a PhpCSFixerRemoteConfiguration and fills it from the element, interpreter_id
    // attribute included.
    return XmlSerializer.deserialize(element, PhpCSFixerRemoteConfiguration.class);
  }

  @Override
  @Nullable
  public QualityToolConfigurableForm<PhpCSFixerRemoteConfiguration> createConfigurationForm(@NotNull Project project,
                                                                                            @NotNull PhpCSFixerConfiguration settings) {
    // A form is produced only for interpreter-bound settings, and anything else returns null. The
    // standard PHP CS Fixer form is passed in as the wrapper form's delegate.
    if (settings instanceof PhpCSFixerRemoteConfiguration) {
      PhpCSFixerRemoteConfiguration remoteConfiguration = (PhpCSFixerRemoteConfiguration)settings;
      PhpCSFixerConfigurableForm<PhpCSFixerRemoteConfiguration> delegate =
        new PhpCSFixerConfigurableForm<>(project, remoteConfiguration);
      return new QualityToolByInterpreterConfigurableForm<>(project, remoteConfiguration, delegate);
    }
    return null;

  }

  @Override
  public PhpCSFixerConfiguration createNewInstance(@Nullable Project project,
                                                   @NotNull List<PhpCSFixerConfiguration> existingSettings) {
    // The dialog is given the existing settings, the tool's display name and the class to
    // instantiate.
    QualityToolByInterpreterDialog<PhpCSFixerConfiguration, PhpCSFixerRemoteConfiguration> dialog =
      new QualityToolByInterpreterDialog<>(project, existingSettings, "PHP CS Fixer", PhpCSFixerRemoteConfiguration.class);
    // Null comes back when the dialog is cancelled or the selected name resolves to a null or
    // empty id.
    if (dialog.showAndGet()) {
      String id = PhpInterpretersManagerImpl.getInstance(project).findInterpreterId(dialog.getSelectedInterpreterName());
      if (StringUtil.isNotEmpty(id)) {
        PhpCSFixerRemoteConfiguration settings = new PhpCSFixerRemoteConfiguration();
        settings.setInterpreterId(id);
        // Defaults depend on the interpreter's additional data. The boolean argument reports
        // whether that data is remote-interpreter data.
        PhpSdkAdditionalData data = PhpInterpretersManagerImpl.getInstance(project).findInterpreterDataById(id);
        fillDefaultSettings(project, settings, PhpCSFixerConfigurationManager.getInstance(project).getLocalSettings(), data,
                            data instanceof PhpRemoteSdkAdditionalData);
        return settings;
      }
    }
    return null;
  }

  @Override
  public PhpCSFixerConfiguration createConfigurationByInterpreter(@NotNull PhpInterpreter interpreter) {
    // Only the interpreter id is set here, with no defaults filled as in createNewInstance, so the
    // remaining fields keep their constructor values.
    PhpCSFixerRemoteConfiguration settings = new PhpCSFixerRemoteConfiguration();
    settings.setInterpreterId(interpreter.getId());
    return settings;
  }

  @Override
  protected void fillSettingsByDefaultValue(@NotNull PhpCSFixerConfiguration settings,
                                            @NotNull PhpCSFixerConfiguration localConfiguration,
                                            @NotNull NullableFunction<String, String> preparePath) {
    // Base defaults are applied first, so the timeout below overrides any timeout they set.
    super.fillSettingsByDefaultValue(settings, localConfiguration, preparePath);
    // timeout in milliseconds for runs through an interpreter
    settings.setTimeout(30000);
  }
}
