/*
 * Connects interpreter-bound PHP_CodeSniffer configurations to the PHP_CodeSniffer provider. It
 * accepts phpcs_by_interpreter elements, deserializes them into PhpCSRemoteConfiguration and
 * builds their settings forms. New instances come either from a dialog where the user picks an
 * interpreter or straight from an interpreter object. Dialog-made instances are seeded from the
 * project's local settings, and a 30000 timeout is applied after the inherited defaults.
 */
package com.jetbrains.php.remote.tools.quality.phpcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.NullableFunction;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.tools.quality.QualityToolByInterpreterDialog;
import com.jetbrains.php.tools.quality.QualityToolConfigurableForm;
import com.jetbrains.php.tools.quality.phpcs.PhpCSConfigurableForm;
import com.jetbrains.php.tools.quality.phpcs.PhpCSConfiguration;
import com.jetbrains.php.tools.quality.phpcs.PhpCSConfigurationManager;
import com.jetbrains.php.tools.quality.phpcs.PhpCSConfigurationProvider;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSRemoteConfigurationProvider extends PhpCSConfigurationProvider {
  @NonNls private static final String PHPCS_BY_INTERPRETER = "phpcs_by_interpreter";

  public boolean canLoad(@NotNull String tagName) {
    return StringUtil.equals(tagName, PHPCS_BY_INTERPRETER);
  }

  @Nullable
  @Override
  public PhpCSConfiguration load(@NotNull Element element) {
    return XmlSerializer.deserialize(element, PhpCSRemoteConfiguration.class);
  }

  /**
   * Only a PhpCSRemoteConfiguration gets a form; any other settings type yields null. The plain
   * PhpCSConfigurableForm, built on the same object, serves as the delegate.
   */
  @Nullable
  @Override
  public QualityToolConfigurableForm<PhpCSRemoteConfiguration> createConfigurationForm(@NotNull Project project,
                                                                                       @NotNull PhpCSConfiguration settings) {
    if (settings instanceof PhpCSRemoteConfiguration) {
      PhpCSRemoteConfiguration remoteConfiguration = (PhpCSRemoteConfiguration)settings;

      QualityToolConfigurableForm<PhpCSRemoteConfiguration> delegate = new PhpCSConfigurableForm(project, remoteConfiguration);
      return new PhpCSRemoteByInterpreterConfigurableForm(project, remoteConfiguration, delegate);
    }
    return null;
  }

  /**
   * Returns null when the dialog is cancelled or when the chosen interpreter name resolves to no
   * id.
   */
  @Override
  public PhpCSConfiguration createNewInstance(@Nullable Project project, @NotNull List<PhpCSConfiguration> existingSettings) {
    QualityToolByInterpreterDialog<PhpCSConfiguration, PhpCSRemoteConfiguration> dialog =
      new QualityToolByInterpreterDialog<>(project, existingSettings, "PHP_CodeSniffer",
                                                                   PhpCSRemoteConfiguration.class);
    if (dialog.showAndGet()) {
      // The dialog yields a name, not an id, so the name is looked up again; an empty result stops
      // creation.
      String id = PhpInterpretersManagerImpl.getInstance(project).findInterpreterId(dialog.getSelectedInterpreterName());
      if (StringUtil.isNotEmpty(id)) {
        PhpCSRemoteConfiguration settings = new PhpCSRemoteConfiguration();
        settings.setInterpreterId(id);

        // The last argument tells fillDefaultSettings whether the interpreter is remote; null data
        // fails the instanceof test and counts as not remote.
        PhpSdkAdditionalData data = PhpInterpretersManagerImpl.getInstance(project).findInterpreterDataById(id);
        fillDefaultSettings(project, settings, PhpCSConfigurationManager.getInstance(project).getLocalSettings(), data,
                            data instanceof PhpRemoteSdkAdditionalData);
        return settings;
      }
    }

    return null;
  }

  /**
   * Sets only the interpreter id; unlike createNewInstance, it fills no default settings.
   */
  @Override
  public PhpCSConfiguration createConfigurationByInterpreter(@NotNull PhpInterpreter interpreter) {
    PhpCSRemoteConfiguration settings = new PhpCSRemoteConfiguration();

    settings.setInterpreterId(interpreter.getId());
    return settings;
  }

  /**
   * The inherited defaults run first, so the 30000 timeout always replaces any timeout they set.
   */
  @Override
  protected void fillSettingsByDefaultValue(@NotNull PhpCSConfiguration settings, @NotNull PhpCSConfiguration localConfiguration,
                                            @NotNull NullableFunction<String, String> preparePath) {
    super.fillSettingsByDefaultValue(settings, localConfiguration, preparePath);
    settings.setTimeout(30000);
  }
}
