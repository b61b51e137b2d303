/*
 * Declares a missing property for the field reference under the caret. It finds the enclosing
 * class and the reference, then passes both to `PhpAddPropertyQuickFix.doFix`, which does all the
 * work. Nothing happens when no field reference encloses the caret; the class may be null and is
 * passed on as is.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddPropertyQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;

public class PhpDeclarePropertyIntention extends PhpUndefinedInConstructorIntentionBase {
  public void invoke(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) throws IncorrectOperationException {

    final PhpClass context = (PhpClass)PhpPsiUtil.getParentByCondition(element, false, PhpClass.INSTANCEOF);
    // The reference lookup uses the two-argument overload, unlike the class lookup above, which
    // passes `false`.
    FieldReference reference = (FieldReference)PhpPsiUtil.getParentByCondition(element, FieldReference.INSTANCEOF);
    if (reference != null) {
      PhpAddPropertyQuickFix.doFix(project, reference, context);
    }
  }

  @Override
  public @NotNull String getFamilyName() {
    String familyNameText = getFamilyNameText();
    return familyNameText;
  }

  /**
   * A static accessor for the label, so it can be read without an instance; `getFamilyName`
   * returns the same text.
   */
  public static @IntentionFamilyName String getFamilyNameText() {
    return PhpBundle.message("intention.declare.missing.property");
  }
}
