/*
 * The PHP CS Fixer page in project settings, built on the shared quality tool project form. It
 * ties that page to the tool type singleton and a fixed help topic, and opts out of scrolling
 * through Configurable.NoScroll.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolProjectConfigurableForm;
import com.jetbrains.php.tools.quality.QualityToolType;

import org.jetbrains.annotations.NotNull;

public class PhpCSFixerConfigurable extends QualityToolProjectConfigurableForm
                                    implements Configurable.NoScroll {

  public PhpCSFixerConfigurable(@NotNull final Project project) {
    super(project);
  }

  @Override
  public String getHelpTopic() {
    return "reference.settings.php.CSFixer";
  }

  @Override
  protected QualityToolType<PhpCSFixerConfiguration> getQualityToolType() {
    return PhpCSFixerQualityToolType.INSTANCE;
  }
}
