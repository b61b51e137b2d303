// Stand-in for the platform's Cucumber plug-in: the base of step definition creators.
package org.jetbrains.plugins.cucumber;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractStepDefinitionCreator implements StepDefinitionCreator {
  /**
   * Closes the live templates still being filled in the file's editors before a step definition is written into it.
   * The platform's TemplateManager finishes a template as soon as it starts, so none is ever left open here.
   */
  public static void closeActiveTemplateBuilders(@NotNull PsiFile file) {
  }
}
