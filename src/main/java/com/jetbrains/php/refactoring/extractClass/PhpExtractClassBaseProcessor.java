/*
 * Shared base for PHP extract-class processors. It holds the target class name, namespace and file
 * creation info, and creates the new class file from the CLASS template. Afterwards it reformats
 * that file and navigates to the new class. reformatCreatedFileAndNavigate depends on
 * myTargetClass, which only tryToCreateClass sets.
 */
package com.jetbrains.php.refactoring.extractClass;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.actions.newClassDataProvider.ClassCreationType;
import com.jetbrains.php.lang.inspections.quickfix.createClass.PhpCreateClassQuickFix;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpBaseRefactoringProcessor;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;

import java.util.Objects;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpExtractClassBaseProcessor extends PhpBaseRefactoringProcessor {
  protected static final Logger LOG = Logger.getInstance(PhpExtractFunctionsToClassProcessor.class);
  protected final @NotNull String myTargetClassName;
  protected final @NotNull String myNamespaceName;
  protected final @NotNull PhpFileCreationInfo myFileCreationInfo;
  /**
   * Null until tryToCreateClass finds a class in a newly created PHP file.
   */
  protected @Nullable PhpClass myTargetClass;

  public PhpExtractClassBaseProcessor(Project project, @NotNull String className, @NotNull String namespace,
                                      @NotNull PhpFileCreationInfo fileCreationInfo) {
    super(project);
    myTargetClassName = className;
    myNamespaceName = namespace;
    myFileCreationInfo = fileCreationInfo;
  }

  @Override
  protected boolean forceOptimizeImports() {
    return true;
  }

  @Override
  protected @NotNull String getCommandName() {
    return PhpBundle.message("php.extract.class");
  }

  /**
   * Returns false and logs an error only when no file was created. A created file that is not a
   * PhpFile, or has no class, still returns true with myTargetClass left null.
   */
  protected boolean tryToCreateClass() {
    final PsiFile file = createFile(myProject, myTargetClassName, myNamespaceName, myFileCreationInfo);
    if (file instanceof PhpFile) {
      // alwaysTrue accepts any class, so the first one found in the new file becomes the target.
      myTargetClass = PhpPsiUtil.findClass((PhpFile) file, Conditions.alwaysTrue());
    }

    if (file == null) {
      LOG.error(PhpBundle.message("refactoring.extract.class.error.failed.to.create.file"));
      return false;
    }

    return true;
  }

  protected void reformatCreatedFileAndNavigate() {
    // requireNonNull throws if myTargetClass was never set.
    final PsiFile createdFile = Objects.requireNonNull(myTargetClass).getContainingFile();
    Document document = PsiDocumentManager.getInstance(myProject).getDocument(createdFile);
    if (document != null) {
      // Flushes postponed PSI changes into the document and unblocks it, so the reformat that
      // follows works on a document in step with the PSI.
      PsiDocumentManager.getInstance(myProject).doPostponedOperationsAndUnblockDocument(document);
      CodeStyleManager.getInstance(myProject).reformat(createdFile);
    }
    // Navigation runs even when no document was found and the reformat was skipped.
    myTargetClass.navigate(true);
  }

  /**
   * Builds the template properties and hands off to the create-class quick fix, which places the
   * file at the info's base directory and relative path.
   */
  public static @Nullable PsiFile createFile(Project project, String className, String namespace, PhpFileCreationInfo info) {
    Properties props = createClassProperties(className, namespace);
    return PhpCreateClassQuickFix.createClassInSeparateFile(project, props, info.getRelativePath(), info.getBaseDirectory(),
                                                            PhpBundle.message("php.extract.class"),
                                                            ClassCreationType.CLASS.getTemplateName());
  }

  private static @NotNull Properties createClassProperties(String className, String namespace) {
    Properties props = new Properties();
    props.setProperty("NAME", className);
    // An empty namespace leaves NAMESPACE unset. For example, ("Foo", "") sets only NAME=Foo,
    // while ("Foo", "App\Model") sets both keys.
    if (!namespace.isEmpty()) {
      props.setProperty("NAMESPACE", namespace);
    }
    return props;
  }
}
