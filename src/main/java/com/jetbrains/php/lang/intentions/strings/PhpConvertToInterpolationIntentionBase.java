/*
 * Shared base for conversions into an interpolated PHP string, with the interpolation converter
 * fixed as the target. Availability fails as soon as any part is judged unable to sit inside a
 * string. Otherwise the shown text is chosen from whether every part is a literal or a number.
 * Each part is judged by its element class and, for references, by the PSI element itself.
 */
package com.jetbrains.php.lang.intentions.strings;

import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.intentions.strings.converters.PhpInterpolationStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringPartDescriptor;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringRepresentationConverter;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class PhpConvertToInterpolationIntentionBase<F extends PsiElement>
  extends PhpConvertStringRepresentationIntentionBase<F, StringLiteralExpression> {
  @Override
  protected PhpStringRepresentationConverter<StringLiteralExpression> getToConverter() {
    return PhpInterpolationStringRepresentationConverter.INSTANCE;
  }

  @Override
  protected boolean isAvailable(Project project,
                                F targetElement,
                                List<PhpStringPartDescriptor> parts) {
    // A single part that cannot be embedded makes the whole conversion unavailable.
    if (parts.stream().anyMatch(e -> !possiblePartOfStringInterpolation(e))) {
      return false;
    }
    // The text is set as a side effect of the availability check. For example, parts 'a' and 5
    // give the scalar title, while 'a' and $x give the interpolation title.
    setText(parts.stream().allMatch(PhpConvertToInterpolationIntentionBase::canBeInlinedIntoInterpolation)
            ?
            getScalarFixName() : getInterpolationFixName());
    return true;
  }

  protected abstract @NotNull @Nls String getInterpolationFixName();

  protected abstract @NotNull @IntentionName String getScalarFixName();

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public @NotNull String getFamilyName() {
    // The family name stays the interpolation title even when the current text is the scalar one.
    return getInterpolationFixName();
  }

  /**
   * Named function calls, class constants and static access through a non-variable class are
   * rejected before the general test. For example, foo() fails, while $obj->bar() and $cls::$x go
   * on to the final check.
   */
  private static boolean possiblePartOfStringInterpolation(PhpStringPartDescriptor e) {
    if (FunctionReference.class.isAssignableFrom(e.getElementClass()) &&
        !MethodReference.class.isAssignableFrom(e.getElementClass())) {
      FunctionReference functionReference = ObjectUtils.tryCast(e.getElement(), FunctionReference.class);
      // Only a named call is rejected. A function reference with an empty name, or a part whose
      // element is not a FunctionReference, falls through.
      if (functionReference != null && StringUtil.isNotEmpty(functionReference.getName())) {
        return false;
      }
    }
    if (MemberReference.class.isAssignableFrom(e.getElementClass())) {
      MemberReference memberReference = ObjectUtils.tryCast(e.getElement(), MemberReference.class);
      // Class constant references are always rejected, whatever their class part is.
      if (memberReference instanceof ClassConstantReference) return false;
      // Static access passes only when its class part is a variable.
      if (memberReference != null && memberReference.isStatic() && !(memberReference.getClassReference() instanceof Variable)) {
        return false;
      }
    }
    // Literals and numbers always pass. Any other class is left to the annotator's rule for parts
    // that may follow an opening brace inside a string.
    return canBeInlinedIntoInterpolation(e) ||
           PhpAnnotatorVisitor.possiblePartOfStringInterpolation(e.getElementClass(), PhpTokenTypes.chLBRACE);
  }

  /**
   * True for string literals and number elements. The same test picks the scalar title when every
   * part meets it.
   */
  private static boolean canBeInlinedIntoInterpolation(PhpStringPartDescriptor e) {
    return StringLiteralExpression.class.isAssignableFrom(e.getElementClass()) ||
           e.getElementType() == PhpElementTypes.NUMBER;
  }
}
