package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Introduces a file-level constant right in the editor, named with the first suggestion.
 */
public class PhpFileConstantInplaceIntroducer extends PhpBaseInplaceIntroducer<Constant, PhpIntroduceConstantSettings> {
  private final String[] mySuggestedNames;

  public PhpFileConstantInplaceIntroducer(@NotNull PhpIntroduceBaseHandler<PhpIntroduceConstantSettings, ?> handler,
                                          @NotNull PhpIntroduceContext context, @NotNull PhpIntroduceConstantSettings settings,
                                          String @NotNull [] suggestedNames) {
    super(handler, context, settings);
    // Kept as given; suggestNames returns this array whatever its arguments are.
    mySuggestedNames = suggestedNames;
  }

  @Override
  protected String @NotNull [] suggestNames(boolean replaceAll, @Nullable Constant variable) {
    return mySuggestedNames;
  }

  @Override
  protected @Nullable Constant createFieldToStartTemplateOn(boolean replaceAll, String @NotNull [] names) {
    // The whole refactoring runs before the template starts, so the template edits the name on a
    // constant that already exists.
    PhpIntroduceBaseHandler.PhpIntroduceResult result = runRefactoring();
    PsiElement introduced = result.getIntroducedElement();
    // The introduced element is either the constant itself or an element wrapping it. The result
    // is null when neither holds.
    return introduced instanceof Constant ? (Constant)introduced : PsiTreeUtil.findChildOfType(introduced, Constant.class);
  }

  /**
   * The reference of the given kind that now stands for the original expression (the element
   * itself or one inside it).
   */
  @Nullable
  public static <T extends PhpReference> T findIntroducedElementReference(@Nullable PsiElement expressionForOriginalElement,
                                                                         @Nullable PsiElement introducedElement, @NotNull Class<T> referenceClass) {
    if (expressionForOriginalElement == null) return null;
    // The element itself wins when it is already of the wanted kind. Otherwise the first matching
    // descendant in tree order is returned, or null if there is none.
    if (referenceClass.isInstance(expressionForOriginalElement)) return referenceClass.cast(expressionForOriginalElement);
    return PsiTreeUtil.findChildOfType(expressionForOriginalElement, referenceClass, false);
  }
}
