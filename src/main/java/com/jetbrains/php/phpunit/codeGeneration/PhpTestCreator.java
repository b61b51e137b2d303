/*
 * Lets the platform's test-creation entry point create PHP tests: it is available for a PHP file
 * whose found class is not a test class, and it creates the test by running PhpNewTestAction on
 * the file and its directory.
 */
package com.jetbrains.php.phpunit.codeGeneration;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiFile;
import com.intellij.testIntegration.TestCreator;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import org.jetbrains.annotations.Nullable;

public class PhpTestCreator implements TestCreator {
  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    if (file instanceof PhpFile) {
      PhpClass aClass = findClass(file);
      return aClass != null;
    }
    return false;
  }

  @Nullable
  public static PhpClass findClass(@Nullable PsiFile file) {
    if (file instanceof PhpFile) {
      // The always-true condition accepts any class, so the test-class check applies only to the
      // single class this lookup returns; if that one is a test class, the result is null.
      PhpClass aClass = PhpPsiUtil.findClass((PhpFile)file, Conditions.alwaysTrue());

      if (aClass != null && !PhpUnitUtil.isTestClass(aClass)) {
        return aClass;
      }
    }
    return null;
  }

  @Override
  public void createTest(Project project, Editor editor, PsiFile file) {
    // The fourth argument is passed as null, so the caret editor is what the action uses to find
    // the target element.
    new PhpNewTestAction().invoke(project, file.getParent(), file, null, editor);
  }
}
