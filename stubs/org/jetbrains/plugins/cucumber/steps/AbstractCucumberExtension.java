// Stand-in for the platform's Cucumber plug-in: the usual base of what a BDD framework registers (its step files, step definitions and their creator).
package org.jetbrains.plugins.cucumber.steps;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.BDDFrameworkType;
import org.jetbrains.plugins.cucumber.CucumberJvmExtensionPoint;
import org.jetbrains.plugins.cucumber.StepDefinitionCreator;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;

import java.util.Collection;
import java.util.List;

public abstract class AbstractCucumberExtension implements CucumberJvmExtensionPoint {
  public abstract boolean isStepLikeFile(@NotNull PsiElement child, @NotNull PsiElement parent);

  public abstract boolean isWritableStepLikeFile(@NotNull PsiElement child, @NotNull PsiElement parent);

  public abstract @NotNull BDDFrameworkType getStepFileType();

  public abstract @NotNull StepDefinitionCreator getStepDefinitionCreator();

  public abstract Collection<? extends PsiFile> getStepDefinitionContainers(@NotNull GherkinFile featureFile);

  public abstract List<AbstractStepDefinition> loadStepsFor(@Nullable PsiFile featureFile, @NotNull Module module);

  protected abstract Collection<AbstractStepDefinition> getStepDefinitions(@NotNull PsiFile file);
}
