package com.jetbrains.php.testFramework.run;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the producers that make a test framework's run configuration from the place the user runs: a directory runs the tests
 * below it, a test method (as the framework's condition tells) runs that method, anything else in a file runs the file's scope
 * (as the framework maps a file to it). The working directory is taken from the element.
 */
public abstract class PhpTestConfigurationProducer<T extends PhpTestRunConfiguration> extends LazyRunConfigurationProducer<T> {
  @NotNull protected final PhpDefaultTestRunnerSettingsValidator myValidator;
  /**
   * These are supplied by each framework: the scope a file runs as, the name given to a test
   * method, and which elements count as test methods.
   */
  @NotNull private final Function<PsiFile, PsiElement> myFileToScope;
  @NotNull private final Function<PsiElement, String> myMethodNamer;
  @NotNull private final Condition<PsiElement> myMethodCondition;

  protected PhpTestConfigurationProducer(@NotNull PhpDefaultTestRunnerSettingsValidator validator,
                                         @NotNull Function<PsiFile, PsiElement> fileToScope,
                                         @NotNull Function<PsiElement, String> methodNamer,
                                         @NotNull Condition<PsiElement> methodCondition) {
    myValidator = validator;
    myFileToScope = fileToScope;
    myMethodNamer = methodNamer;
    myMethodCondition = methodCondition;
  }

  protected abstract boolean isEnabled(@NotNull Project project);

  @Override
  protected boolean setupConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    // Returning false leaves the context to other producers.
    if (!isEnabled(configuration.getProject())) return false;
    Location<?> location = context.getLocation();
    // Only a PSI location carries an element to resolve, so other Location kinds produce nothing.
    if (!(location instanceof PsiLocation)) return false;
    PsiElement element = findTestElement(location.getPsiElement());
    VirtualFile virtualFile = getVirtualFile(element);
    // Both are needed: the element picks the scope, and the file gives the paths written into the
    // settings.
    if (element == null || virtualFile == null) return false;

    PhpTestRunConfigurationSettings settings = configuration.getSettings();
    PsiElement target = setupConfiguration(settings.getRunnerSettings(), element, virtualFile);
    if (target == null) return false;
    // The working directory is taken from the returned target, which a subclass may replace. When
    // none is found, the existing working directory setting stays.
    VirtualFile workingDirectory = getWorkingDirectory(target);
    if (workingDirectory != null) {
      settings.setWorkingDirectory(workingDirectory.getPresentableUrl());
    }
    sourceElement.set(target);
    // The name is set last, once the scope and paths are filled in.
    configuration.setName(configuration.suggestedName());
    return true;
  }

  /**
   * Fills the runner settings for the element: Directory, Method or File scope. Returns the element the configuration is made from,
   * or null when it cannot be run.
   */
  @Nullable
  protected PsiElement setupConfiguration(@NotNull PhpTestRunnerSettings testRunnerSettings, @NotNull PsiElement element,
                                          @NotNull VirtualFile virtualFile) {
    if (element instanceof PsiDirectory) {
      testRunnerSettings.setScope(PhpTestRunnerSettings.Scope.Directory);
      testRunnerSettings.setDirectoryPath(virtualFile.getPresentableUrl());
      return element;
    }
    // This is checked after the directory case. A method whose name cannot be found yields no
    // configuration rather than a file-scope one.
    if (myMethodCondition.value(element)) {
      String name = myMethodNamer.fun(element);
      if (name == null) return null;
      testRunnerSettings.setScope(PhpTestRunnerSettings.Scope.Method);
      testRunnerSettings.setFilePath(virtualFile.getPresentableUrl());
      testRunnerSettings.setMethodName(name);
      return element;
    }
    // Anything else, including the file scope element from findTestElement, runs the whole file.
    testRunnerSettings.setScope(PhpTestRunnerSettings.Scope.File);
    testRunnerSettings.setFilePath(virtualFile.getPresentableUrl());
    return element;
  }

  @Override
  public boolean isConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context) {
    Location<?> location = context.getLocation();
    if (location == null) return false;
    PsiElement element = findTestElement(location.getPsiElement());
    if (element == null) return false;
    return isConfigurationFromContext(configuration.getSettings().getRunnerSettings(), element);
  }

  /**
   * This must mirror setupConfiguration: the same order of checks, and the same paths and method
   * name compared. Otherwise an existing configuration is not matched to the context it was made
   * from.
   */
  protected boolean isConfigurationFromContext(@NotNull PhpTestRunnerSettings testRunnerSettings, @NotNull PsiElement psiElement) {
    VirtualFile virtualFile = getVirtualFile(psiElement);
    if (virtualFile == null) return false;
    if (psiElement instanceof PsiDirectory) {
      return testRunnerSettings.getScope() == PhpTestRunnerSettings.Scope.Directory &&
             samePath(virtualFile, testRunnerSettings.getDirectoryPath());
    }
    if (myMethodCondition.value(psiElement)) {
      return testRunnerSettings.getScope() == PhpTestRunnerSettings.Scope.Method &&
             samePath(virtualFile, testRunnerSettings.getFilePath()) &&
             StringUtil.equals(myMethodNamer.fun(psiElement), testRunnerSettings.getMethodName());
    }
    return testRunnerSettings.getScope() == PhpTestRunnerSettings.Scope.File && samePath(virtualFile, testRunnerSettings.getFilePath());
  }

  /**
   * The directory the tests run in: the directory itself, or the directory of the element's file.
   */
  @Nullable
  protected VirtualFile getWorkingDirectory(@NotNull PsiElement element) {
    if (element instanceof PsiDirectory) return ((PsiDirectory)element).getVirtualFile();
    PsiFile file = element.getContainingFile();
    PsiDirectory directory = file == null ? null : file.getContainingDirectory();
    return directory == null ? null : directory.getVirtualFile();
  }

  /**
   * A directory stays itself; inside a file, the enclosing test method when there is one (not for the file itself), else the file's
   * scope.
   */
  @Nullable
  protected PsiElement findTestElement(@Nullable PsiElement element) {
    if (element == null) return null;
    if (element instanceof PsiDirectory) return element;
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    // A file itself is not searched for a method, so running on a file always gives its scope.
    if (!(element instanceof PsiFile)) {
      // Climbs from the element through its parents to the nearest one the method condition
      // accepts.
      PsiElement method = PsiTreeUtil.findFirstParent(element, myMethodCondition);
      if (method != null) return method;
    }
    // The framework's mapping may give null, and then no configuration is produced.
    return myFileToScope.fun(file);
  }

  @Nullable
  private static VirtualFile getVirtualFile(@Nullable PsiElement element) {
    // A directory is its own file; any other element resolves to the file that contains it.
    if (element instanceof PsiDirectory) return ((PsiDirectory)element).getVirtualFile();
    return PsiUtilCore.getVirtualFile(element);
  }

  private static boolean samePath(@NotNull VirtualFile file, @Nullable String path) {
    // Stored paths may use the system separator, so they are normalised before comparing. For
    // example, C:\proj\tests equals C:/proj/tests. A missing path never matches.
    return path != null && FileUtil.comparePaths(file.getPath(), FileUtil.toSystemIndependentName(path)) == 0;
  }
}
