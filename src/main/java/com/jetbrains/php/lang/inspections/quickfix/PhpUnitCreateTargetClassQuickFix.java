/*
 * Creates the class that a PHPUnit test targets, in a new PHP file named after that class.
 * applyFix finds the enclosing test class. createTargetClassFile then derives the target name,
 * chooses a directory, and refuses if a file with that name already exists there; otherwise it
 * builds the class from the class file template, with name and namespace properties. When the test
 * file lies in test source content, the directory comes from PSR-suggested directories under
 * non-test source roots, falling back to the test file's own directory. The on-the-fly flag
 * decides whether errors are shown and whether the new file is opened.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.actions.newClassDataProvider.ClassCreationType;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.quickfix.createClass.PhpCreateClassQuickFix;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.phpunit.PhpUnitTestDescriptor;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;
import com.jetbrains.php.refactoring.validation.PhpFilePathValidationException;
import com.jetbrains.php.roots.PhpDirectoryByPsrProvider;
import com.jetbrains.php.roots.PhpDirectoryProvider;

import java.util.List;
import java.util.Properties;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitCreateTargetClassQuickFix extends PhpQuickFixBase {

  /**
   * Shared instances: the on-the-fly one reports errors and opens the result, while the batch one
   * stays silent.
   */
  public static final PhpUnitCreateTargetClassQuickFix ON_THE_FLY = new PhpUnitCreateTargetClassQuickFix(true);
  public static final PhpUnitCreateTargetClassQuickFix BATCH_MODE = new PhpUnitCreateTargetClassQuickFix(false);
  protected boolean myOnTheFly;

  @NotNull
  @Override
  public @Nls String getFamilyName() {
    return PhpBundle.message("php.unit.create.target.class.quick.fix.family.name");
  }

  protected PhpUnitCreateTargetClassQuickFix(boolean onTheFly) {
    myOnTheFly = onTheFly;
  }

  protected @NotNull @Nls String getActionName() {
    return PhpBundle.message("create.target.class.quick.fix");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // Passing false lets the start element itself match when it is a PhpClass; the result may be
    // null, which is why createTargetClassFile takes it as nullable.
    PhpClass testClass = PsiTreeUtil.getParentOfType(descriptor.getStartElement(), PhpClass.class, false);

    PsiFile file = createTargetClassFile(project, testClass, descriptor);
    if (file != null && myOnTheFly) {
      PhpCodeUtil.openRelatedFile(project, file);
    }
  }

  protected @Nullable PsiFile createTargetClassFile(@NotNull Project project,
                                                    @Nullable PhpClass testClass,
                                                    @NotNull ProblemDescriptor descriptor) {
    // A null name ends the fix with no file created and no message shown.
    String targetClassName = PhpUnitTestDescriptor.getTargetClassName(testClass);
    if (targetClassName == null) {
      return null;
    }

    // For a target named Foo this gives Foo.php, the same name that is checked for existence and
    // used to create the file.
    String fileName = targetClassName + "." + PhpFileType.INSTANCE.getDefaultExtension();
    PhpFileCreationInfo info = createFileCreationInfo(project, testClass, fileName);
    if (info == null) {
      return null;
    }

    // An existing file is never overwritten: both modes return null here, but only on-the-fly mode
    // tells the user why.
    if (info.getBaseDirectory().findFile(fileName) != null) {
      if (myOnTheFly) {
        showErrorMessage(project, PhpBundle.message("quickfix.phpunit.create.target.class.error.filename.exists", fileName),
                         descriptor.getStartElement());
      }
      return null;
    }

    // The namespace is converted with PhpLangUtil.toName before it reaches the template, while the
    // relative path and base directory come from the chosen creation info.
    return PhpCreateClassQuickFix.createClassInSeparateFile(project, getProperties(project, targetClassName, PhpLangUtil.toName(testClass.getNamespaceName())),
                                                            info.getRelativePath(), info.getBaseDirectory(),
                                                            getActionName(), ClassCreationType.CLASS.getTemplateName());
  }

  private static @Nullable PhpFileCreationInfo createFileCreationInfo(@NotNull Project project,
                                                                      @NotNull PhpClass testClass,
                                                                      @NotNull String fileName) {
    // The test file's own directory is the default location, used when no better candidate is
    // found.
    String dir = testClass.getContainingFile().getContainingDirectory().getVirtualFile().getPath();
    PhpFileCreationInfo result = createFileCreationInfo(project, dir, fileName);
    // Outside test source content the default is returned as is, even when it is null because
    // validation failed.
    if (!ProjectRootManager.getInstance(project).getFileIndex().isInTestSourceContent(testClass.getContainingFile().getVirtualFile())) {
      return result;
    }

    // Any suggested directory that passes validation wins; if none does, the fallback is the
    // default result, which may itself be null.
    return StreamEx.of(getSuggestedPaths(project, testClass.getNamespaceName()))
           .map(path -> createFileCreationInfo(project, path, fileName))
           .nonNull()
           .findAny()
           .orElse(result);
  }

  private static @Nullable PhpFileCreationInfo createFileCreationInfo(@NotNull Project project,
                                                                      @NotNull String dir,
                                                                      @NotNull String fileName) {
    // A path that fails validation becomes null, so callers can skip that candidate instead of
    // failing.
    try {
      return PhpFileCreationInfo.generateConfiguration(project, dir, fileName);
    }
    catch (PhpFilePathValidationException ignored) {
    }
    return null;
  }

  private static @NotNull List<String> getSuggestedPaths(@NotNull Project project, @NotNull String ns) {
    ProjectRootManager rootManager = ProjectRootManager.getInstance(project);
    ProjectFileIndex fileIndex = rootManager.getFileIndex();

    PhpDirectoryProvider sourceRootProvides = PhpDirectoryByPsrProvider.getSourceRootProvide();
    // Test roots are skipped so the target class is not placed among the tests; each remaining
    // root may suggest several directories for the namespace, and every path is canonicalized
    // before validation.
    return StreamEx.of(rootManager.getContentSourceRoots())
      .filter(root -> !fileIndex.isInTestSourceContent(root))
      .flatMap(root -> sourceRootProvides.suggestDirectories(project, root, ns).stream())
      .map(path -> FileUtil.toCanonicalPath(path))
      .toList();
  }

  private static @NotNull Properties getProperties(@NotNull Project project, @NotNull String className, @NotNull String namespace) {
    FileTemplateManager fileTemplateManager = FileTemplateManager.getInstance(project);
    Properties defaultProperties = fileTemplateManager.getDefaultProperties();
    defaultProperties.setProperty("NAME", className);
    // NAMESPACE is set only for a non-empty namespace, so a class in the global namespace gets no
    // namespace value from here.
    if (!StringUtil.isEmpty(namespace)) {
      defaultProperties.setProperty("NAMESPACE", namespace);
    }

    return defaultProperties;
  }
}
