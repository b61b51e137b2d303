/*
 * Supplies the fully qualified name of the PHP class around the template's start offset as a
 * template value, or null when no class is found. findClass walks up from the element at that
 * offset to the nearest non-anonymous class. If none encloses it, findClass takes the file's
 * class, but only when the file holds exactly one. PhpClassNameMacro reuses the same lookup.
 */
package com.jetbrains.php.liveTemplates.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassFQNMacro extends PhpMacroBase {
  /**
   * Anonymous classes are skipped, so a template inside `new class {}` resolves to the named class
   * that encloses it.
   */
  private static final Condition<PsiElement> NON_ANONYMOUS_CLASS = element -> element instanceof PhpClass && !((PhpClass) element).isAnonymous();

  public PhpClassFQNMacro() {
    super("phpQualifiedClassName", "phpQualifiedClassName()");
  }

  @Override
  protected @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    PhpClass phpClass = findClass(context);
    return phpClass != null ? new TextResult(phpClass.getFQN()) : null;
  }

  public static PhpClass findClass(ExpressionContext context) {
    PsiElement elementAt = context.getPsiElementAtStartOffset();
    if (elementAt == null) return null;

    // The cast holds because the condition only accepts PhpClass instances.
    PhpClass aClass = (PhpClass) PhpPsiUtil.getParentByCondition(elementAt, NON_ANONYMOUS_CLASS);
    if (aClass != null) return aClass;

    // Outside of any class: fall back to the file's class if it is the only one
    PhpFile file = ObjectUtils.tryCast(elementAt.getContainingFile(), PhpFile.class);
    if (file == null) return null;

    // getOnlyItem yields null unless the collection has exactly one element. For example, a caret
    // outside both classes of a file that declares two classes gives null.
    return ContainerUtil.getOnlyItem(PhpPsiUtil.findAllClasses(file));
  }

  @Override
  public @NotNull String getDefaultValue() {
    // Replaces the inherited "$a" default with a placeholder that suits a class name.
    return "FQN";
  }
}
