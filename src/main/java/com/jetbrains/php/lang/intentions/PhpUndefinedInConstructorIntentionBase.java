/*
 * Base for PHP intentions offered on a field reference that resolves to a renamable fake element
 * from PhpClassImpl; subclasses supply the family name and the invoke action.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;

import org.jetbrains.annotations.NotNull;

abstract public class PhpUndefinedInConstructorIntentionBase extends PsiElementBaseIntentionAction {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Non-strict search, so the caret element itself counts if it is the field reference.
    final FieldReference reference = PhpPsiUtil.getParentByCondition(element, false, FieldReference.INSTANCEOF);

    if (reference != null && reference.resolve() instanceof PhpClassImpl.MyRenamableFakePsiElement) {
      // The shown text is whatever family name the subclass returns.
      setText(getFamilyName());

      return true;
    }

    return false;
  }
}
