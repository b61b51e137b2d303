/*
 * Shared base for conversions into a sprintf call, with the sprintf converter fixed as the target.
 * Availability adds a placement check: it walks up from the caret and hides the action inside
 * parameters, fields, and constants that are not define calls. The inherited supplier and part
 * checks still apply after this.
 */
package com.jetbrains.php.lang.intentions.strings;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.intentions.strings.converters.PhpSprintfStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringRepresentationConverter;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;

public abstract class PhpConvertToSprintfIntentionBase<F extends PsiElement>
  extends PhpConvertStringRepresentationIntentionBase<F, FunctionReference> {

  /**
   * Matches a parameter, a field, or a constant unless that constant is a define call.
   */
  private static final Condition<PsiElement> FORBIDDEN_PLACES_CONDITION = Conditions.or(
    Conditions.or(Parameter.INSTANCEOF, Field.INSTANCEOF),
    Conditions.and(Constant.INSTANCEOF, Conditions.not(PhpDefine.INSTANCEOF))
  );

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Walks up from the caret element, stopping at the nearest statement, and looks for a
    // forbidden owner. The non-short-circuit & evaluates the inherited check even when the
    // placement test has already failed.
    return PhpPsiUtil
             .getParentByCondition(element, false, FORBIDDEN_PLACES_CONDITION, Statement.INSTANCEOF) == null &
           super.isAvailable(project, editor, element);
  }

  @Override
  protected PhpStringRepresentationConverter<FunctionReference> getToConverter() {
    return PhpSprintfStringRepresentationConverter.INSTANCE;
  }
}
