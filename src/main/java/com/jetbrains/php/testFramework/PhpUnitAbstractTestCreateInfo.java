/*
 * PHPUnit's shared rules for generating a test class: the default test name, the test namespace
 * and directory, whether a folder counts as configured, the icon, the test-method body and which
 * classes may get a test. getTestNamespace appends the namespace suffix that getNamespaceSuffix
 * builds from the path under the directory, and getNamespaceSuffix in turn uses getRelativePath.
 * Subclasses supply only the framework name and the class template.
 */
package com.jetbrains.php.testFramework;

import com.intellij.ide.projectView.impl.ProjectRootsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.phpunit.PhpUnitDirectoriesManager;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import com.jetbrains.php.roots.PhpDirectoryByPsrProvider;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpUnitAbstractTestCreateInfo implements PhpTestCreateInfo {

  public static final String PHPUNIT_TEST_METHOD_TEMPLATE_NAME = "PHPUnit Test Method";
  public static final String PHPUNIT_SETUP_METHOD_TEMPLATE_NAME = "PHPUnit SetUp Method";
  public static final String PHPUNIT_TEARDOWN_METHOD_TEMPLATE_NAME = "PHPUnit TearDown Method";

  @Override
  public @NotNull @NlsSafe String getDefaultTestName(@NotNull String targetClassName) {
    // For example, "UserService" yields "UserServiceTest".
    return targetClassName + "Test";
  }

  @Override
  public @NotNull String getTestNamespace(@NotNull Project project,
                                          @NotNull VirtualFile directory,
                                          @NotNull String namespace,
                                          @NotNull String fromNamespace,
                                          @NotNull String path) {
    // The suffix is joined onto the given namespace, so with namespace "App" and suffix
    // "Unit\Models" the result names "App\Unit\Models".
    return PhpLangUtil.toName(PhpLangUtil.concat(namespace, getNamespaceSuffix(project, directory, namespace, path)));
  }

  /**
   * Returns the part of the relative path after the first match of the namespace, without outer
   * backslashes, or an empty string when there is no match.
   */
  public static @NotNull String getNamespaceSuffix(@NotNull Project project,
                                                   @NotNull VirtualFile directory,
                                                   @NotNull String namespace,
                                                   @NotNull String path) {
    // When the directory sits in a module source root, that root's package prefix is cut from the
    // namespace before matching, so only the folder-mapped part is searched for in the path.
    SourceFolder sourceRoot = ProjectRootsUtil.getModuleSourceRoot(directory, project);
    String relativePath = getRelativePath(directory.getPath(), path);
    String namespaceWithoutPrefix = (sourceRoot != null)
                   ? PhpDirectoryByPsrProvider.cutPrefix(namespace, sourceRoot.getPackagePrefix())
                   : namespace;

    // Trace: relative path "Tests\Unit\Models" with namespace "Tests" gives "\Unit\Models", which
    // the trims below turn into "Unit\Models".
    String namespaceSuffix = StringUtil.substringAfter(relativePath, namespaceWithoutPrefix);
    if (namespaceSuffix == null) {
      return "";
    }
    namespaceSuffix = StringUtil.trimStart(namespaceSuffix, "\\");
    namespaceSuffix = StringUtil.trimEnd(namespaceSuffix, "\\");
    return namespaceSuffix;
  }

  /**
   * Turns the path of fullPath relative to rootPath into backslash-separated form with no leading
   * dots or outer separators. It yields an empty string when FileUtil finds no relative path.
   */
  private static @NotNull String getRelativePath(@NotNull String rootPath, @NotNull String fullPath) {
    String relativePath = FileUtil.getRelativePath(rootPath, fullPath, '/');
    if (relativePath == null) {
      return "";
    }
    // Leading dots are stripped first, so "../x" becomes "/x", then "\x" and finally "x".
    relativePath = StringUtil.trimLeading(relativePath, '.');
    relativePath = relativePath.replace('/', '\\');
    relativePath = StringUtil.trimStart(relativePath, "\\");
    relativePath = StringUtil.trimEnd(relativePath, "\\");
    return relativePath;
  }

  @Override
  public @Nullable String getTestDirectory(@NotNull Project project,
                                           @NotNull SourceFolder sourceFolder,
                                           @NotNull String toNamespace,
                                           @NotNull String fromNamespace) {
    // The directory is suggested from the source folder's own file, its folder prefix and the
    // target namespace.
    return PhpDirectoryByPsrProvider.suggestDirectory(PhpDirectoryByPsrProvider.getFolderPrefix(sourceFolder),
                                                      sourceFolder.getFile(), toNamespace);
  }

  @Override
  public boolean isConfiguredFolder(@NotNull Project project, @Nullable VirtualFile directory) {
    // A null directory is never configured. Otherwise the project's PHPUnit directories manager is
    // asked about the directory's path.
    return directory != null && PhpUnitDirectoriesManager.getInstance(project).hasDirectory(directory.getPath());
  }

  @Override
  public @Nullable Icon getIcon() {
    return PhpIcons.PHPUNIT;
  }

  @Override
  public @NotNull String getTestMethodText(@NotNull Project project,
                                           @NotNull String classFQN, @NotNull String methodName) {
    // Uses the same template name as PHPUNIT_TEST_METHOD_TEMPLATE_NAME and fills it with
    // properties built from the method and class names.
    return PhpCodeUtil.getCodeTemplate("PHPUnit Test Method", getDefaultProperties(methodName, classFQN), project);
  }

  @Override
  public boolean canCreateTestFor(@NotNull PhpClass clazz) {
    // Classes that already extend PHPUnit's root test class are refused.
    return !PhpUnitUtil.extendsRootTestClass(clazz);
  }
}
