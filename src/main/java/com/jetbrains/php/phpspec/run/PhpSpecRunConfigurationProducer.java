/*
 * Creates PHPSpec run configurations from an editor or project-view context and recognizes
 * existing ones that match it. findTestElement resolves the context element to one of three
 * targets: a directory holding PHP files, a spec method, or the file's spec class.
 * setupConfigurationFromContext turns that target into a scope and path in the runner settings.
 * isConfigurationFromContext compares an existing configuration against the same resolved target,
 * so changes to findTestElement affect creation and matching together.
 */
package com.jetbrains.php.phpspec.run;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.phpspec.PhpSpecSettingsManager;
import com.jetbrains.php.phpspec.PhpSpecUtil;
import com.jetbrains.php.testFramework.run.PhpTestRunConfigurationSettings;
import com.jetbrains.php.testFramework.run.PhpTestRunnerSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PhpSpecRunConfigurationProducer extends LazyRunConfigurationProducer<PhpSpecRunConfiguration> {

  @NotNull
  public ConfigurationFactory getConfigurationFactory() {
    // Takes the first factory; the type builds exactly one per call.
    ConfigurationFactory factory = PhpSpecRunConfigurationType.getInstance().getConfigurationFactories()[0];
    return factory;
  }

  @SuppressWarnings("NullableProblems")
  protected boolean setupConfigurationFromContext(@NotNull PhpSpecRunConfiguration configuration, @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    // Creation is refused when PHPSpec support is off for the project; isConfigurationFromContext
    // does not check this setting.
    if (!PhpSpecSettingsManager.getInstance(configuration.getProject()).isEnabled()) {
      return false;
    }

    Location location = context.getLocation();
    // Only PSI-backed locations carry an element that findTestElement can resolve.
    if (!(location instanceof PsiLocation)) {
      return false;
    }

    PsiElement element = findTestElement(location.getPsiElement());
    if (element == null) {
      return false;
    }

    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(element);
    if (virtualFile == null) {
      return false;
    }

    PhpTestRunConfigurationSettings settings = configuration.getSettings();
    PhpTestRunnerSettings testRunnerSettings = settings.getRunnerSettings();

    // Directory goes to Directory scope; a class goes to File scope on its file; a method goes to
    // Method scope with its name and file, which the handler later turns into a ":line" argument.
    if (element instanceof PsiDirectory) {
      testRunnerSettings.setScope(PhpTestRunnerSettings.Scope.Directory);
      // The presentable path may use system separators; matching normalizes it with
      // toSystemIndependentName before comparing.
      testRunnerSettings.setDirectoryPath(virtualFile.getPresentableUrl());
    }
    else if (element instanceof PhpClass) {
      testRunnerSettings.setScope(PhpTestRunnerSettings.Scope.File);
      testRunnerSettings.setFilePath(virtualFile.getPresentableUrl());
    }
    else if (element instanceof Method) {
      testRunnerSettings.setScope(PhpTestRunnerSettings.Scope.Method);
      testRunnerSettings.setMethodName(((Method)element).getName());
      testRunnerSettings.setFilePath(virtualFile.getPresentableUrl());
    }
    else {
      return false;
    }

    // Records the resolved element as the configuration's source.
    sourceElement.set(element);
    configuration.setName(configuration.suggestedName());

    return true;
  }

  @SuppressWarnings("NullableProblems")
  public boolean isConfigurationFromContext(@NotNull PhpSpecRunConfiguration configuration, @NotNull ConfigurationContext context) {
    Location location = context.getLocation();
    if (location == null) {
      return false;
    }

    PsiElement psiElement = findTestElement(location.getPsiElement());
    if (psiElement instanceof PsiDirectory) {
      // Stored paths are normalized before comparing, e.g. a stored "C:\proj\spec" matches the
      // directory path "C:/proj/spec".
      String directoryPath = ((PsiDirectory)psiElement).getVirtualFile().getPath();
      PhpTestRunnerSettings testRunnerSettings = configuration.getSettings().getRunnerSettings();
      String path = testRunnerSettings.getDirectoryPath();

      return testRunnerSettings.getScope() == PhpTestRunnerSettings.Scope.Directory && path != null
             && FileUtil.comparePaths(directoryPath, FileUtil.toSystemIndependentName(path)) == 0;
    }
    else if (psiElement instanceof PhpClass) {
      PsiFile psiFile = psiElement.getContainingFile();
      VirtualFile virtualFile = psiFile.getVirtualFile();

      if (virtualFile != null) {
        String path = virtualFile.getPath();
        PhpTestRunnerSettings testRunnerSettings = configuration.getSettings().getRunnerSettings();
        String filePath = testRunnerSettings.getFilePath();

        // A class context matches only File-scope configurations for the same file; a Method-scope
        // configuration on that file does not match here.
        return testRunnerSettings.getScope() == PhpTestRunnerSettings.Scope.File && filePath != null &&
               FileUtil.comparePaths(path, FileUtil.toSystemIndependentName(filePath)) == 0;
      }
    }
    else if (psiElement instanceof Method) {
      PsiFile psiFile = psiElement.getContainingFile();
      VirtualFile virtualFile = psiFile.getVirtualFile();

      if (virtualFile != null) {
        String path = virtualFile.getPath();
        PhpTestRunnerSettings testRunnerSettings = configuration.getSettings().getRunnerSettings();
        String filePath = testRunnerSettings.getFilePath();
        String name = ((Method)psiElement).getName();

        // Scope, file path and method name must all agree.
        return testRunnerSettings.getScope() == PhpTestRunnerSettings.Scope.Method && filePath != null &&
               FileUtil.comparePaths(path, FileUtil.toSystemIndependentName(filePath)) == 0 &&
               StringUtil.equals(name, testRunnerSettings.getMethodName());
      }
    }

    // Also reached for files with no virtual file and for contexts that resolve to nothing.
    return false;
  }

  @Nullable
  public static PsiElement findTestElement(@Nullable PsiElement element) {
    if (element == null) {
      return null;
    }

    // Directories qualify by containing PHP files, not by containing specs.
    if (element instanceof PsiDirectory) {
      return isValidDirectory((PsiDirectory)element) ? element : null;
    }

    PsiFile file = element.getContainingFile();

    if (file instanceof PhpFile) {
      // The file counts only if at least one of its classes is recognized as a spec class by its
      // fully qualified name.
      PhpClass clazz = PhpPsiUtil.findAllClasses((PhpFile)file).stream()
                                 .filter(c -> PhpSpecUtil.isSpecTestClass(file.getProject(), c.getFQN()))
                                 .findAny()
                                 .orElse(null);

      if (clazz != null) {
        // A file element resolves straight to its spec class; any inner element prefers its
        // enclosing spec method and falls back to the class, e.g. a caret in a helper method
        // yields the class.
        if (!(element instanceof PsiFile)) {
          PsiElement method = getValidMethod(element);
          if (method != null) {
            return method;
          }
        }

        return clazz;
      }
    }

    return null;
  }

  public static boolean isValidDirectory(@NotNull PsiDirectory file) {
    Project project = file.getProject();
    VirtualFile directory = file.getVirtualFile();
    // Directories outside every module are rejected.
    Module module = ProjectRootManager.getInstance(project).getFileIndex().getModuleForFile(directory);

    if (module != null) {
      // Module content with dependencies intersected with the directory and its subdirectories, so
      // one PHP file anywhere below is enough.
      GlobalSearchScope scope = module.getModuleContentWithDependenciesScope()
                                      .intersectWith(GlobalSearchScopesCore.directoryScope(project, directory, true));

      return FileTypeIndex.getFiles(PhpFileType.INSTANCE, scope).size() > 0;
    }

    return false;
  }

  @Nullable
  public static PsiElement getValidMethod(@NotNull PsiElement element) {
    // Only the nearest enclosing method is checked; if it is not a spec test method the result is
    // null.
    Method method = PhpPsiUtil.getParentByCondition(element, Method.INSTANCEOF);

    return method != null && PhpSpecUtil.isSpecTestMethod(method) ? method : null;
  }
}
