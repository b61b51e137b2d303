/*
 * Decides when a Codeception run configuration can be made from a context element, and whether an
 * existing one matches it. Three lambdas tell the base producer what counts as a runnable method
 * or scenario, how to name it, and which element of a file is the test scope. Directories named
 * after a valid type become Type-scoped configurations. All other elements go to the base
 * producer.
 */
package com.jetbrains.php.codeception.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.Function;
import com.intellij.util.PathUtil;
import com.jetbrains.php.behat.BehatUtil;
import com.jetbrains.php.codeception.CodeceptionTestDescriptor;
import com.jetbrains.php.codeception.CodeceptionUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.testFramework.run.PhpTestConfigurationProducer;
import com.jetbrains.php.testFramework.run.PhpTestRunnerSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

public class CodeceptionRunConfigurationProducer extends PhpTestConfigurationProducer<CodeceptionRunConfiguration> {
  /**
   * Runnable elements are PHP methods and Gherkin step holders that BehatUtil reports as runnable.
   */
  private static final Condition<PsiElement> METHOD =
    element -> element instanceof Method
           || element instanceof GherkinStepsHolder && BehatUtil.isRunnableStepHolder((GherkinStepsHolder)element);

  /**
   * Step holders are named by their scenario title and other named elements by getName. Anything
   * else yields null.
   */
  private static final Function<PsiElement, String> METHOD_NAMER = element -> {
    if (element instanceof GherkinStepsHolder) {
      return ((GherkinStepsHolder) element).getScenarioName();
    }
    if (element instanceof PsiNamedElement) {
      return ((PsiNamedElement)element).getName();
    }
    return null;
  };

  /**
   * A Gherkin file is scoped to its feature. A PHP file is scoped to a class whose name the
   * Codeception descriptor accepts as a test class, or to the whole file when none matches. Other
   * files give null.
   */
  private static final Function<PsiFile, PsiElement> FILE_TO_SCOPE = file -> {
    if (file instanceof GherkinFile) {
      return PsiTreeUtil.getChildOfType(file, GherkinFeature.class);
    }
    if (file instanceof PhpFile) {
      PhpClass clazz =  PhpPsiUtil.findClass((PhpFile)file, phpClass -> CodeceptionTestDescriptor.INSTANCE.isTestClassName(phpClass.getName()));
      if (clazz != null) {
        return clazz;
      }
      return file;
    }

    return null;
  };

  public CodeceptionRunConfigurationProducer() {
    super(CodeceptionRunConfiguration.VALIDATOR, FILE_TO_SCOPE, METHOD_NAMER, METHOD);
  }

  @Override
  @NotNull
  public ConfigurationFactory getConfigurationFactory() {
    // Relies on the type exposing at least one factory; getConfigurationFactories in
    // CodeceptionRunConfigurationType builds an array of one.
    return CodeceptionRunConfigurationType.getInstance().getConfigurationFactories()[0];
  }

  @Override
  protected boolean isEnabled(@NotNull Project project) {
    return CodeceptionUtil.isEnabled(project);
  }

  @Nullable
  @Override
  protected PsiElement setupConfiguration(@NotNull PhpTestRunnerSettings testRunnerSettings, @NotNull PsiElement element, @NotNull VirtualFile virtualFile) {
    if (element instanceof PsiDirectory) {
      String name = PathUtil.getFileName(virtualFile.getPath());
      // A null result from isTypeValid is treated as valid. A directory named "unit" for which the
      // validator returns null yields a Type-scoped configuration with selected type "unit".
      if (myValidator.isTypeValid(name) == null) {
        testRunnerSettings.setScope(PhpTestRunnerSettings.Scope.Type);
        testRunnerSettings.setSelectedType(name);
        return element;
      }
    }
    // Non-directories, and directories whose name is not a valid type, use the base setup.
    return super.setupConfiguration(testRunnerSettings, element, virtualFile);
  }

  @Override
  protected boolean isConfigurationFromContext(@NotNull PhpTestRunnerSettings testRunnerSettings, @NotNull PsiElement psiElement) {
    // A Type-scoped configuration matches only a directory whose file name equals the selected
    // type. Any other element, or a directory without a virtual file, does not match.
    if (testRunnerSettings.getScope() == PhpTestRunnerSettings.Scope.Type) {
      if (psiElement instanceof PsiDirectory) {
        VirtualFile virtualFile = PsiUtilCore.getVirtualFile(psiElement);
        if (virtualFile != null) {
          String name = PathUtil.getFileName(virtualFile.getPath());
          return StringUtil.equals(name, testRunnerSettings.getSelectedType());
        }
        return false;
      }
      return false;
    }
    return super.isConfigurationFromContext(testRunnerSettings, psiElement);
  }

  @Override
  protected VirtualFile getWorkingDirectory(@NotNull PsiElement element) {
    // For a directory the working directory is its parent, so "tests/unit" gives "tests". For
    // other elements it is the directory holding their file, or null when there is none.
    if (element instanceof PsiDirectory) {
      PsiDirectory directory = ((PsiDirectory)element).getParentDirectory();
      return (directory == null) ? null : directory.getVirtualFile();
    }
    else {
      PsiFile file = element.getContainingFile();
      if (file == null) {
        return null;
      }
      PsiDirectory directory = file.getContainingDirectory();
      return (directory == null) ? null : directory.getVirtualFile();
    }
  }
}
