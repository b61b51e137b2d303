/*
 * Changes an overriding method's visibility to protected by delegating to
 * PhpMakeProtectedIntention, reusing one intention instance for all applications. applyFix passes
 * the editor showing the problem element and that element's parent, cast to Method.
 * startInWriteAction returns false, so the platform does not wrap applyFix in a write action and
 * any change happens inside doChangeAccess.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiEditorUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.changeVisibility.PhpMakeProtectedIntention;
import com.jetbrains.php.lang.psi.elements.Method;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpOverridingMethodVisibilityQuickFix extends PhpQuickFixBase {
  public static final PhpOverridingMethodVisibilityQuickFix INSTANCE = new PhpOverridingMethodVisibilityQuickFix();
  private static final PhpMakeProtectedIntention MAKE_PROTECTED_INTENTION = new PhpMakeProtectedIntention();

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.overriding.method.visibility");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final Editor editor = PsiEditorUtil.findEditor(descriptor.getPsiElement());
    // The problem must be registered on a direct child of the method, otherwise this cast throws
    // ClassCastException; editor may be null when no editor shows the file.
    final Method method = (Method)descriptor.getPsiElement().getParent();
    MAKE_PROTECTED_INTENTION.doChangeAccess(project, editor, method);
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }
}
