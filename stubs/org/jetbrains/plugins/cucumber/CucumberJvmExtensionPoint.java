// Stand-in for the platform's Cucumber plug-in: the extension point BDD frameworks register under
// (org.jetbrains.plugins.cucumber.steps.cucumberJvmExtensionPoint) to supply step definitions.
package org.jetbrains.plugins.cucumber;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

import java.util.Collection;
import java.util.List;

public interface CucumberJvmExtensionPoint {
  ExtensionPointName<CucumberJvmExtensionPoint> EP_NAME =
    new ExtensionPointName<>("org.jetbrains.plugins.cucumber.steps.cucumberJvmExtensionPoint");

  boolean isStepLikeFile(@NotNull PsiElement child, @NotNull PsiElement parent);

  boolean isWritableStepLikeFile(@NotNull PsiElement child, @NotNull PsiElement parent);

  @NotNull BDDFrameworkType getStepFileType();

  @NotNull StepDefinitionCreator getStepDefinitionCreator();

  Collection<? extends PsiFile> getStepDefinitionContainers(@NotNull GherkinFile featureFile);

  List<AbstractStepDefinition> loadStepsFor(@Nullable PsiFile featureFile, @NotNull Module module);
}
