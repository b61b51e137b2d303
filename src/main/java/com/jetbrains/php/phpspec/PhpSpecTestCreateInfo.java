/*
 * Supplies the PhpSpec answers used when creating a spec for a PHP class: the framework name, icon
 * and file template, the default spec name, and where the spec goes. The namespace and directory
 * methods both look up a suite through PhpSpecSettingsManager.getMatchedSuite, keyed by a
 * namespace and a directory path. getTestNamespace adds the suite's spec prefix to a namespace,
 * while getTestDirectory and getNamespaceWithoutPrefix strip that prefix again. canCreateTestFor
 * keeps specs from being generated for classes that are already specs.
 */
package com.jetbrains.php.phpspec;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.roots.PhpDirectoryByPsrProvider;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;
import com.jetbrains.php.testFramework.PhpUnitAbstractTestCreateInfo;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSpecTestCreateInfo implements PhpTestCreateInfo {
  /**
   * Shared stateless instance; PhpSpecTestDescriptor registers this object as its only
   * create-info.
   */
  public static final PhpSpecTestCreateInfo INSTANCE = new PhpSpecTestCreateInfo();
  /**
   * File template name that getTestMethodText fills in for a single spec method.
   */
  public static final String PHPSPEC_TEST_METHOD_TEMPLATE_NAME = "PHPSpec Test Method";

  /**
   * Test framework name.
   */
  @Override
  @NotNull
  @NlsSafe
  public String getName() {
    return "PHPSpec";
  }


  /**
   * File template name for the generated test file.
   */
  @NotNull
  @Override
  public String getTemplateName() {
    return "PHPSpec Specification";
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return PhpspecIcons.Phpspec;
  }

  /**
   * Returns default name for generated test file.
   */
  @NotNull
  @Override
  @NlsSafe
  public String getDefaultTestName(@NotNull final String targetClassName) {
    // For example, Foo becomes FooSpec; isSpecTestClass checks for the same suffix, so generated
    // names are later recognised as specs.
    final String defaultTestName = targetClassName + PhpSpecUtil.SPEC_SUFFIX;
    return defaultTestName;
  }

  @Nullable
  @Override
  public String getTestNamespace(@NotNull Project project,
                                 @NotNull VirtualFile directory,
                                 @NotNull final String namespace,
                                 @NotNull final String fromNamespace,
                                 @NotNull final String path) {
    // A directory at the project root keeps the source namespace, prefixed with the spec prefix of
    // a matching suite if there is one.
    if (FileUtil.pathsEqual(directory.getPath(), project.getBasePath())) {
      // If no suite matches, the source namespace is returned as is, with no prefix added.
      PhpSpecSettingsManager.PhpSpecSuiteConfiguration rootSuite =
        PhpSpecSettingsManager.getInstance(project).getMatchedSuite(fromNamespace, directory.getPath());
      return rootSuite == null ? fromNamespace : PhpLangUtil.toName(PhpLangUtil.concat(rootSuite.getSpecPrefix(), fromNamespace));
    }

    // find suite with matching path
    PhpSpecSettingsManager.PhpSpecSuiteConfiguration suite =
      PhpSpecSettingsManager.getInstance(project).getMatchedSuite(fromNamespace, directory.getPath());

    // Outside the project root, a directory that no suite matches gets no proposed namespace at
    // all.
    if (suite == null) {
      return null;
    }
    final String namespaceSuffix =
      PhpUnitAbstractTestCreateInfo.getNamespaceSuffix(project, directory, namespace, path);

    // The spec prefix goes first, then the namespace, then the suffix
    // PhpUnitAbstractTestCreateInfo derives from the directory and path; the suffix comes from the
    // same code the PHPUnit support uses.
    return PhpLangUtil.toName(PhpLangUtil.concat(suite.getSpecPrefix(), PhpLangUtil.concat(namespace, namespaceSuffix)));
  }

  @Nullable
  @Override
  public String getTestDirectory(@NotNull final Project project,
                                 @NotNull final SourceFolder srcFolder,
                                 @NotNull final String testNamespace,
                                 @NotNull final String targetClassNamespace) {
    VirtualFile file = srcFolder.getFile();
    // A source folder with no backing file cannot be matched to a suite, so no directory is
    // proposed.
    if (file == null) {
      return null;
    }

    PhpSpecSettingsManager.PhpSpecSuiteConfiguration suite =
      PhpSpecSettingsManager.getInstance(project).getMatchedSuite(targetClassNamespace, file.getPath());

    if (suite == null) {
      return null;
    }

    // The spec prefix is stripped so the rest follows the source layout. The source folder's PSR
    // prefix is cut only if the namespace starts with it; otherwise the whole remainder is used.
    // The suite then turns that relative part into its own path.
    String trimmedSrcFolderNamespace = getNamespaceWithoutSpecPrefix(testNamespace, suite.getSpecPrefix());
    String srcFolderNSPrefix = PhpDirectoryByPsrProvider.getFolderPrefix(srcFolder);
    String relativeTestPath = trimmedSrcFolderNamespace.startsWith(srcFolderNSPrefix) ?
                              PhpDirectoryByPsrProvider.cutPrefix(trimmedSrcFolderNamespace, srcFolderNSPrefix) :
                              trimmedSrcFolderNamespace;

    return suite.getSuitePath(relativeTestPath);
  }

  @Override
  public boolean isConfiguredFolder(@NotNull Project project, @Nullable VirtualFile virtualFile) {
    // A null file never counts as configured; otherwise any suite matching the file's path is
    // enough.
    return virtualFile != null && PhpSpecSettingsManager.getInstance(project).hasMatchedSuite(virtualFile.getPath());
  }

  @Override
  @NotNull
  public String getNamespaceWithoutPrefix(@NotNull Project project, @NotNull String namespaceName, @NotNull String elementNamespace,
                                          @Nullable VirtualFile sourceFolder) {
    // With no source folder there is nothing to match a suite against, so the name comes back
    // unchanged.
    if (sourceFolder == null) {
      return namespaceName;
    }
    PhpSpecSettingsManager.PhpSpecSuiteConfiguration suite =
      PhpSpecSettingsManager.getInstance(project).getMatchedSuite(elementNamespace, sourceFolder.getPath());
    String namespaceWithoutPrefix = suite != null ? getNamespaceWithoutSpecPrefix(namespaceName, suite.getSpecPrefix()) : namespaceName;
    return namespaceWithoutPrefix;
  }

  @NotNull
  private static String getNamespaceWithoutSpecPrefix(@NotNull String namespaceName, @NotNull String specPrefix) {
    // The prefix is removed only when the namespace starts with it. substringAfter cuts after the
    // prefix's first occurrence, and notNull falls back to the full name if that yields null.
    final String result = namespaceName.startsWith(specPrefix)
                          ? PhpLangUtil.toName(ObjectUtils.notNull(StringUtil.substringAfter(namespaceName, specPrefix), namespaceName))
                          : namespaceName;
    return result;
  }

  @NotNull
  @Override
  public String getTestMethodText(@NotNull final Project project,
                                  @NotNull final String classFqn,
                                  @NotNull final String methodName) {
     // The method template is filled with properties that getDefaultProperties builds from the
     // method name and the class FQN.
     String codeTemplate =
       PhpCodeUtil.getCodeTemplate(PHPSPEC_TEST_METHOD_TEMPLATE_NAME,
                                   getDefaultProperties(methodName, classFqn),
                                   project);
     return codeTemplate;
  }

  /**
   * Return true if selected class file can be tested with selected test framework.
   */
  @Override
  public boolean canCreateTestFor(@NotNull final PhpClass classToCreateTest) {
    // Classes that already qualify as specs (Spec suffix under a configured prefix) are refused,
    // so no spec of a spec is offered.
    return !PhpSpecUtil.isSpecTestClass(classToCreateTest.getProject(), classToCreateTest.getFQN());
  }
}
