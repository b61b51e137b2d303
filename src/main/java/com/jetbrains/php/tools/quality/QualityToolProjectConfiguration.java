package com.jetbrains.php.tools.quality;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which of a tool's configurations the project uses: one chosen by id, the one of the project's
 * default interpreter (the marker id), or, when nothing was chosen, the local one.
 */
public abstract class QualityToolProjectConfiguration<C extends QualityToolConfiguration> {
  /**
   * Checked before any stored id, so a stored configuration carrying this id could never be chosen
   * by it.
   */
  public static final String DEFAULT_INTERPRETER_CONFIGURATION_ID = "DEFAULT_INTERPRETER";

  /**
   * Null or empty both mean nothing was chosen, which selects the local configuration.
   */
  private String mySelectedConfigurationId = null;

  public static boolean isByDefaultInterpreter(@Nullable String configurationId) {
    return DEFAULT_INTERPRETER_CONFIGURATION_ID.equals(configurationId);
  }

  @Attribute("selected_configuration")
  @Nullable
  public String getSelectedConfigurationId() {
    return mySelectedConfigurationId;
  }

  public void setSelectedConfigurationId(@Nullable String selectedConfigurationId) {
    mySelectedConfigurationId = selectedConfigurationId;
  }

  protected abstract QualityToolType<C> getQualityToolType();

  /**
   * The selected configuration, checked: it must exist and name a tool path.
   */
  @NotNull
  public C findSelectedConfiguration(@NotNull Project project) throws QualityToolValidationException {
    return findSelectedConfiguration(project, true);
  }

  /**
   * Unchecked lookups give null where the checked ones throw.
   */
  @Nullable
  public C findSelectedConfiguration(@NotNull Project project, boolean validate) throws QualityToolValidationException {
    final QualityToolConfigurationManager<C> manager = getQualityToolType().getConfigurationManager(project);
    // Read once so the whole lookup works on one id, and the lambda below can capture it.
    final String id = mySelectedConfigurationId;
    final C configuration;
    if (isByDefaultInterpreter(id)) {
      final PhpInterpreter interpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
      if (interpreter == null) {
        if (validate) throw new QualityToolValidationException(PhpBundle.message("php.interpreter.not.configured"));
        return null;
      }
      // A configuration made for the interpreter on the fly is not stored.
      configuration = manager.getOrCreateConfigurationByInterpreter(interpreter, true);
    }
    else if (StringUtil.isEmpty(id)) {
      // The local configuration is always found, but its tool path is still checked below when
      // validating.
      configuration = manager.getLocalSettings();
    }
    else {
      // If several configurations share the id, the first one in getAllSettings wins.
      configuration = ContainerUtil.find(manager.getAllSettings(), setting -> id.equals(setting.getId()));
      if (configuration == null) {
        if (validate) throw new QualityToolValidationException(PhpBundle.message("can.not.find.specified.interpreter"));
        return null;
      }
    }
    // This path check applies to all three kinds of selection.
    if (validate && StringUtil.isEmpty(configuration.getToolPath())) {
      throw new QualityToolValidationException(PhpBundle.message("quality.tool.path.must.not.be.empty"));
    }
    return configuration;
  }
}
