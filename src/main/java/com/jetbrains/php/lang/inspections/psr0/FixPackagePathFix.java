/*
 * Quick fix that moves the namespace enclosing a flagged element to a suggested package by running
 * a namespace move refactoring. The old and new package names are fixed at construction and shown
 * in the fix title.
 */
package com.jetbrains.php.lang.inspections.psr0;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.refactoring.move.namespace.PhpMoveNamespaceProcessor;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class FixPackagePathFix implements LocalQuickFix {

  private final String myNewPackage;
  private String myOldPackage;

  FixPackagePathFix(String newPackage, String oldPackage) {
    myNewPackage = newPackage;
    myOldPackage = oldPackage;
  }

  @NotNull
  @Override
  public String getName() {
    return PhpBundle.message("fix.package.text", fixName(myOldPackage), fixName(myNewPackage));
  }

  /**
   * StringUtil.isEmpty also treats null as empty, so a missing or empty package name is shown as a
   * single backslash rather than a blank in the title.
   */
  private static String fixName(@NotNull String name) {
    return StringUtil.isEmpty(name) ? "\\" : name;
  }

  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("fix.package.text.family");
  }

  @Override
  public boolean startInWriteAction() {
    // The fix starts the move processor itself, so the platform must not wrap applyFix in a write
    // action.
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The flagged element is expected inside a namespace; if no enclosing namespace is found, the
    // fix does nothing.
    PhpNamespace namespace = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), PhpNamespace.class);
    if (namespace != null) {
      PhpMoveNamespaceProcessor processor = new PhpMoveNamespaceProcessor(project, ContainerUtil.immutableSingletonList(namespace),
                                                                          myNewPackage, Collections.emptyMap(), false, false) {
      };
      processor.run();
    }
  }
}
