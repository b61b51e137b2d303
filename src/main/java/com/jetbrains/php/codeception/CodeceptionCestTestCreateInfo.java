/*
 * Describes how Codeception functional (Cest) tests are named, placed and generated for a PHP
 * class. Directory and namespace lookups go through the project's CodeceptionSettingsManager. A
 * file path is matched to a Codeception configuration: the configuration's path plus a directory
 * suffix gives the test directory, and its suite or general namespace gives the test namespace.
 * The static helpers take the suffix as a parameter, and this class always passes "functional".
 * Test method bodies come from a named code template.
 */
package com.jetbrains.php.codeception;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;

import icons.CodeceptionIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeceptionCestTestCreateInfo implements PhpTestCreateInfo {

  public static final String TEST_SUFFIX = "Cest";
  public static final String DEFAULT_TEST_DIRECTORY_SUFFIX = "functional";
  public static final CodeceptionCestTestCreateInfo INSTANCE = new CodeceptionCestTestCreateInfo();
  public static final String CODECEPTION_CEST_METHOD_TEMPLATE_NAME = "Codeception Functional Test Method";

  @Override
  public @NlsSafe @NotNull String getName() {
    return "Codeception Functional";
  }

  @Override
  public @NotNull String getTemplateName() {
    return "Codeception Functional Test";
  }

  @Override
  public @Nullable Icon getIcon() {
    return CodeceptionIcons.Codeception;
  }

  @Override
  public @NlsSafe @NotNull String getDefaultTestName(@NotNull String targetClassName) {
    // For a target class named Foo this yields FooCest.
    return targetClassName + TEST_SUFFIX;
  }

  @Override
  public @NotNull String getTestNamespace(@NotNull Project project,
                                          @NotNull VirtualFile directory,
                                          @NotNull String namespace,
                                          @NotNull String fromNamespace,
                                          @NotNull String path) {
    // The passed namespace, fromNamespace and path are ignored. The namespace comes only from the
    // configuration matched to the directory.
    return suggestTestNamespace(project, directory, DEFAULT_TEST_DIRECTORY_SUFFIX);
  }

  @Override
  public @Nullable String getTestDirectory(@NotNull Project project,
                                           @NotNull SourceFolder sourceFolder,
                                           @NotNull String toNamespace,
                                           @NotNull String fromNamespace) {
    // Only the source folder's file is used; both namespaces are ignored.
    return getTestDirectory(project, sourceFolder.getFile(), DEFAULT_TEST_DIRECTORY_SUFFIX);
  }

  @Override
  public boolean isConfiguredFolder(@NotNull Project project, @Nullable VirtualFile directory) {
    // A null directory never counts as configured.
    return directory != null && CodeceptionSettingsManager.getInstance(project).hasMatchedConfigurations(directory.getPath());
  }

  static @Nullable String getTestDirectory(@NotNull Project project,
                                           @Nullable VirtualFile file,
                                           @NotNull String directorySuffix) {
    String result = null;
    // The result stays null when the file is null or no configuration matches its path.
    if (file != null && CodeceptionSettingsManager.getInstance(project).hasMatchedConfigurations(file.getPath())) {
      String path = getConfigurationFullPath(project, file);
      // An empty or null configuration path falls back to the project base path without the
      // suffix. Otherwise a configuration path of /p with suffix functional gives /p/functional.
      result = StringUtil.isEmpty(path) ? project.getBasePath() : path + "/" + directorySuffix;
    }
    return result;
  }

  static @NotNull String suggestTestNamespace(@NotNull Project project,
                                              @NotNull VirtualFile file,
                                              @NotNull String directorySuffix) {
    // Falls back to the empty string when no configuration matches or neither namespace is set.
    return ObjectUtils.notNull(getConfigurationNamespace(project, file, directorySuffix), "");
  }

  private static @Nullable String getConfigurationFullPath(@NotNull Project project, @NotNull VirtualFile file) {
    CodeceptionSettingsManager manager = CodeceptionSettingsManager.getInstance(project);
    // Yields null when no configuration matches the file's path.
    CodeceptionSettingsManager.Configuration configuration = manager.getMatchedConfiguration(file.getPath());
    return configuration != null ? configuration.getPath() : null;
  }

  private static @Nullable String getConfigurationNamespace(@NotNull Project project, @NotNull VirtualFile file, @NotNull String directorySuffix) {
    CodeceptionSettingsManager manager = CodeceptionSettingsManager.getInstance(project);
    CodeceptionSettingsManager.Configuration configuration = manager.getMatchedConfiguration(file.getPath());
    // Prefers the namespace set for the suite named by directorySuffix and falls back to the
    // configuration's general namespace. The result is null if both are null.
    return configuration != null ? ObjectUtils.chooseNotNull(configuration.getSuiteNamespace(directorySuffix), configuration.getNamespace()) : null;
  }

  @Override
  public @NotNull String getTestMethodText(@NotNull Project project, @NotNull String classFqn, @NotNull String methodName) {
    // Fills the template with properties from getDefaultProperties for the method name and class
    // FQN.
    return PhpCodeUtil.getCodeTemplate(CODECEPTION_CEST_METHOD_TEMPLATE_NAME, getDefaultProperties(methodName, classFqn), project);
  }

  @Override
  public boolean canCreateTestFor(@NotNull PhpClass clazz) {
    // Classes whose name already ends in Cest are not offered a test of their own.
    return !StringUtil.endsWith(clazz.getName(), TEST_SUFFIX);
  }
}
