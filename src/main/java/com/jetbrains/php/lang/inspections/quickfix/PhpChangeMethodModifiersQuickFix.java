/*
 * Rewrites a PHP method's modifier list. applyFix walks up from the problem's start element to the
 * enclosing Method and passes it, with the stored modifier, to changeMethodModifier. That method
 * parses a throwaway declaration built from the modifier text and swaps that declaration's leading
 * child in for the method's existing modifier list. The two shared instances cover the public
 * static and public non-static cases; a null modifier is allowed.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpChangeMethodModifiersQuickFix extends PhpQuickFixBase {

  public static final LocalQuickFix CHANGE_TO_PUBLIC_STATIC = new PhpChangeMethodModifiersQuickFix(PhpModifier.PUBLIC_IMPLEMENTED_STATIC);
  public static final LocalQuickFix CHANGE_TO_PUBLIC = new PhpChangeMethodModifiersQuickFix(PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC);
  private final PhpModifier myModifier;

  public PhpChangeMethodModifiersQuickFix(@Nullable PhpModifier modifier) {
    myModifier = modifier;
  }

  @Override
  public @NotNull @Nls String getName() {
    // A null modifier falls back to the generic fix text, because there is no modifier to name in
    // the message.
    return myModifier != null ? PhpBundle.message("change.method.modifiers.to.0", myModifier.toString()) : PhpBundle.message("php.change.method.modifiers.quick.fix.text");
  }

  @Override
  public @NotNull @Nls String getFamilyName() {
    return PhpBundle.message("php.change.method.modifiers.quick.fix.family.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    Method method = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, Method.INSTANCEOF);
    // If the descriptor does not sit inside a method, the fix does nothing.
    if (method == null) return;

    changeMethodModifier(method, myModifier);
  }

  public static void changeMethodModifier(@NotNull Method method, PhpModifier modifier) {
    PsiElement oldModifierList = PhpPsiUtil.getChildByCondition(method, PhpModifierList.class::isInstance);
    // A method with no modifier-list child is left unchanged.
    if (oldModifierList == null) return;
    // With a null modifier the text is " function foo();", so the parsed list carries no modifiers
    // and any existing ones are dropped.
    String methodText = (modifier != null ? modifier.toString() : "") + " function foo();";
    // This relies on the first child of the parsed method being its modifier list.
    PsiElement newModifierList = PhpPsiElementFactory.createMethod(method.getProject(), methodText).getFirstChild();
    oldModifierList.replace(newModifierList);
  }
}
