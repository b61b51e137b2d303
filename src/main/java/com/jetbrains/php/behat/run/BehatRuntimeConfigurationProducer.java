/*
 * Builds Behat run configurations from a location in the editor or project view and recognises
 * existing configurations that match one. findTestElement maps the element at the location to a
 * directory holding Gherkin files, a runnable scenario holder or a feature.
 * setupConfigurationFromContext turns that element into a Directory, Method or File scope with a
 * path and, for a scenario, a scenario name. isConfigurationFromContext runs the same lookup and
 * checks that a configuration's scope, path and scenario name agree with it, so both directions
 * resolve a location to the same element.
 */
package com.jetbrains.php.behat.run;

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
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.behat.BehatUtil;
import com.jetbrains.php.testFramework.run.PhpTestRunConfigurationSettings;
import com.jetbrains.php.testFramework.run.PhpTestRunnerSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinFileType;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

public class BehatRuntimeConfigurationProducer extends LazyRunConfigurationProducer<BehatRunConfiguration> {

  @Override
  public @NotNull ConfigurationFactory getConfigurationFactory() {
    return BehatRunConfigurationType.getInstance();
  }

  @Override
  protected boolean setupConfigurationFromContext(@NotNull BehatRunConfiguration configuration,
                                                  @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    Location location = context.getLocation();
    // Only PSI-backed locations carry an element to start from; other location kinds produce no
    // configuration.
    if (!(location instanceof PsiLocation)) return false;

    PsiElement originalElement = location.getPsiElement();
    // The clicked element is usually a leaf token, so it is widened to the directory, scenario or
    // feature it belongs to.
    PsiElement element = findTestElement(originalElement);
    if (element == null) return false;

    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(element);
    if (virtualFile == null) return false;

    PhpTestRunConfigurationSettings settings = configuration.getSettings();
    PhpTestRunnerSettings testRunnerSettings = settings.getRunnerSettings();
    // Each element kind picks a matching runner scope: a feature runs its whole file, a directory
    // runs recursively, a scenario runs one named scenario inside its file.
    if (element instanceof GherkinFeature) {
      testRunnerSettings.setScope(PhpTestRunnerSettings.Scope.File);
      testRunnerSettings.setFilePath(virtualFile.getPresentableUrl());
    }
    else if (element instanceof PsiDirectory) {
      testRunnerSettings.setScope(PhpTestRunnerSettings.Scope.Directory);
      testRunnerSettings.setDirectoryPath(virtualFile.getPresentableUrl());
    }
    else if (element instanceof GherkinStepsHolder) {
      testRunnerSettings.setFilePath(virtualFile.getPresentableUrl());
      testRunnerSettings.setScope(PhpTestRunnerSettings.Scope.Method);
      testRunnerSettings.setFilePath(virtualFile.getPresentableUrl());
      // The scenario name stored as the method name is the same value isConfigurationFromContext
      // compares against later.
      testRunnerSettings.setMethodName(BehatUtil.getScenarioName((GherkinStepsHolder)element));
    }
    else return false;

    // Reporting the widened element, rather than the clicked leaf, ties the new configuration to
    // the scenario, feature or directory it runs.
    sourceElement.set(element);
    // The name is set only after the scope and paths are filled in, which suggests the name is
    // derived from those settings.
    configuration.setName(configuration.suggestedName());
    return true;
  }

  @Override
  public boolean isConfigurationFromContext(@NotNull BehatRunConfiguration configuration,
                                            @NotNull ConfigurationContext context) {
    Location location = context.getLocation();
    // Unlike setup, any location kind is accepted here; findTestElement still returns null when
    // the location has no PSI element.
    if (location == null) {
      return false;
    }

    PsiElement psiElement = findTestElement(location.getPsiElement());
    if (psiElement instanceof PsiDirectory) {
      String directoryPath = ((PsiDirectory) psiElement).getVirtualFile().getPath();
      PhpTestRunConfigurationSettings settings = configuration.getSettings();
      PhpTestRunnerSettings testRunnerSettings = settings.getRunnerSettings();
      String path = testRunnerSettings.getDirectoryPath();
      // Setup stored the presentable URL, which uses system separators, while getPath uses forward
      // slashes; normalising the stored value lets, for example, a stored C:\proj\features match
      // C:/proj/features.
      return testRunnerSettings.getScope() == PhpTestRunnerSettings.Scope.Directory &&
             path != null &&
             FileUtil.comparePaths(directoryPath, FileUtil.toSystemIndependentName(path)) == 0;
    }
    else if (psiElement instanceof GherkinFeature) {
      PsiFile psiFile = psiElement.getContainingFile();
      VirtualFile virtualFile = psiFile.getVirtualFile();
      if (virtualFile != null) {
        String path = virtualFile.getPath();
        PhpTestRunConfigurationSettings settings = configuration.getSettings();
        PhpTestRunnerSettings testRunnerSettings = settings.getRunnerSettings();
        String filePath = testRunnerSettings.getFilePath();
        return testRunnerSettings.getScope() == PhpTestRunnerSettings.Scope.File &&
               filePath != null &&
               FileUtil.comparePaths(path, FileUtil.toSystemIndependentName(filePath)) == 0;
      }
    }
    else if (psiElement instanceof GherkinStepsHolder) {
      PsiFile psiFile = psiElement.getContainingFile();
      VirtualFile virtualFile = psiFile.getVirtualFile();
      if (virtualFile != null) {
        String path = virtualFile.getPath();
        PhpTestRunConfigurationSettings settings = configuration.getSettings();
        PhpTestRunnerSettings testRunnerSettings = settings.getRunnerSettings();
        String filePath = testRunnerSettings.getFilePath();
        String scenarioName = BehatUtil.getScenarioName((GherkinStepsHolder)psiElement);
        // A scenario matches only when scope, file and scenario name all agree, so two scenarios
        // in one file map to different configurations.
        return testRunnerSettings.getScope() == PhpTestRunnerSettings.Scope.Method &&
               filePath != null &&
               FileUtil.comparePaths(path, FileUtil.toSystemIndependentName(filePath)) == 0 &&
               StringUtil.equals(scenarioName, testRunnerSettings.getMethodName());
      }
    }
    // Reached for null or unrecognised elements and for features or scenarios whose file has no
    // virtual file, such as an in-memory file.
    return false;
  }

  /**
   * Resolves an element to a runnable target in priority order: a directory with Gherkin files,
   * the nearest runnable scenario holder, the nearest feature, then the single top-level feature
   * of a Gherkin file. A directory without Gherkin files gives null instead of falling through to
   * the later checks.
   */
  @Nullable
  public static PsiElement findTestElement(@Nullable PsiElement element) {
    if (element == null) {
      return null;
    }
    if (element instanceof PsiDirectory) {
      return checkDirectoryContainsGherkinFiles(
        element.getProject(),
        ((PsiDirectory)element).getVirtualFile()
      ) ? element : null;
    }

    // The non-strict lookup lets the element itself count when it already is a holder; holders
    // that BehatUtil does not consider runnable fall through to the feature check.
    GherkinStepsHolder holder = PsiTreeUtil.getNonStrictParentOfType(element, GherkinStepsHolder.class);
    if (holder != null && BehatUtil.isRunnableStepHolder(holder)) {
      return holder;
    }

    GherkinFeature feature = PsiTreeUtil.getNonStrictParentOfType(element, GherkinFeature.class);
    if (feature != null) {
      return feature;
    }

    // Covers positions outside any feature, such as whitespace or comments at file level, by
    // taking the file's top-level feature, which may itself be null.
    PsiFile file = element.getContainingFile();
    if (file != null && file.isValid() && file instanceof GherkinFile) {
      return PsiTreeUtil.getChildOfType(file, GherkinFeature.class);
    }

    return null;
  }

  public static boolean checkDirectoryContainsGherkinFiles(@NotNull Project project, @NotNull VirtualFile directory) {
    // A directory outside every module's content gives false, so such directories never yield a
    // configuration.
    Module module = ProjectRootManager.getInstance(project).getFileIndex().getModuleForFile(directory);
    if (module != null) {
      // The intersection restricts the search to files under the directory, including its
      // subdirectories, that are also in the module's content or dependency scope.
      GlobalSearchScope scope = module.getModuleContentWithDependenciesScope()
        .intersectWith(GlobalSearchScopesCore.directoryScope(project, directory, true));
      return FileTypeIndex.getFiles(GherkinFileType.INSTANCE, scope).size() > 0;
    }
    return false;
  }

}
