/*
 * Describes how the IDE creates Codeception unit tests for a PHP class. Test names add a "Test"
 * suffix to the class name. The test namespace and directory come from the helpers in
 * CodeceptionCestTestCreateInfo, with "unit" as the directory suffix. New test methods are built
 * from a named code template. Classes that already look like tests are refused as targets. The
 * class has no state, so the single INSTANCE can be shared.
 */
package com.jetbrains.php.codeception;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;

import icons.CodeceptionIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeceptionUnitTestCreateInfo implements PhpTestCreateInfo {
  /**
   * Shared instance; no fields change after construction, so one object serves every caller.
   */
  public static final CodeceptionUnitTestCreateInfo INSTANCE = new CodeceptionUnitTestCreateInfo();

  /**
   * getDefaultTestName appends this suffix and canCreateTestFor rejects names ending in it, so a
   * generated test class is never itself offered as a target.
   */
  public static final String TEST_SUFFIX = "Test";
  /**
   * The same suffix goes to both the namespace helper and the directory helper, so suggested
   * namespaces and directories agree on the "unit" folder.
   */
  public static final String DEFAULT_TEST_DIRECTORY_SUFFIX = "unit";

  public static final String CODECEPTION_UNIT_METHOD_TEMPLATE_NAME = "Codeception Unit Test Method";

  @NotNull
  @Override
  public @NlsSafe String getName() {
    return "Codeception Unit";
  }

  @NotNull
  @Override
  public String getTemplateName() {
    return "Codeception Unit Test";
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return CodeceptionIcons.Codeception;
  }

  @NotNull
  @Override
  public @NlsSafe String getDefaultTestName(@NotNull String targetClassName) {
    // For example, "UserService" becomes "UserServiceTest".
    String result = targetClassName + TEST_SUFFIX;

    return result;
  }

  @NotNull
  @Override
  public String getTestNamespace(@NotNull Project project,
                                 @NotNull VirtualFile directory,
                                 @NotNull String namespace,
                                 @NotNull String fromNamespace,
                                 @NotNull String path) {
    // The namespace, fromNamespace and path arguments are ignored, so the result depends only on
    // the project, the directory and the "unit" suffix.
    String result = CodeceptionCestTestCreateInfo.suggestTestNamespace(project, directory, DEFAULT_TEST_DIRECTORY_SUFFIX);

    return result;
  }

  @Nullable
  @Override
  public String getTestDirectory(@NotNull Project project,
                                 @NotNull SourceFolder sourceFolder,
                                 @NotNull String toNamespace,
                                 @NotNull String fromNamespace) {
    // Both namespaces are ignored, and the directory is derived from the source folder's root
    // file; the result may be null.
    return CodeceptionCestTestCreateInfo.getTestDirectory(project, sourceFolder.getFile(), DEFAULT_TEST_DIRECTORY_SUFFIX);
  }

  @Override
  public boolean isConfiguredFolder(@NotNull Project project, @Nullable VirtualFile directory) {
    // A null directory gives false without reading settings; otherwise the directory path must
    // match at least one Codeception configuration.
    return directory != null && CodeceptionSettingsManager.getInstance(project).hasMatchedConfigurations(directory.getPath());
  }

  @NotNull
  @Override
  public String getTestMethodText(@NotNull Project project, @NotNull String classFqn, @NotNull String methodName) {
    // The template's properties come from getDefaultProperties for this method name and class FQN.
    String result = PhpCodeUtil.getCodeTemplate(CODECEPTION_UNIT_METHOD_TEMPLATE_NAME, getDefaultProperties(methodName, classFqn), project);

    return result;
  }

  @Override
  public boolean canCreateTestFor(@NotNull PhpClass clazz) {
    // For example, "User" is accepted unless it extends the root test class, while "UserTest" is
    // rejected by its name alone.
    return !StringUtil.endsWith(clazz.getName(), TEST_SUFFIX) && !PhpUnitUtil.extendsRootTestClass(clazz);
  }
}
