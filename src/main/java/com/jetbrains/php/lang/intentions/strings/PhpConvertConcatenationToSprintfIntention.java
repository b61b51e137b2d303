/*
 * Offers to turn a PHP concatenation into a sprintf call. The concatenation converter finds the
 * binary expression and splits it into parts. The sprintf base rejects forbidden places and builds
 * the replacing call. The family name and the visible text read the same message key.
 */
package com.jetbrains.php.lang.intentions.strings;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.strings.converters.PhpConcatenationStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringPartDescriptor;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringRepresentationConverter;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpConvertConcatenationToSprintfIntention extends PhpConvertToSprintfIntentionBase<BinaryExpression> {

  @Override
  protected PhpStringRepresentationConverter<BinaryExpression> getFromRepresentationPartsSupplier() {
    return PhpConcatenationStringRepresentationConverter.INSTANCE;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("convert.concatenation.to.sprintf.call");
  }

  @Override
  public @NotNull String getText() {
    return PhpBundle.message("convert.concatenation.to.sprintf.call");
  }

  @Override
  protected boolean isAvailable(Project project,
                                BinaryExpression targetElement,
                                List<PhpStringPartDescriptor> parts) {
    // Shown only when at least one part is not a string literal. For example, 'a' . 'b' is hidden
    // while 'a' . $x is offered. An empty part list counts as all literals (allMatch gives true),
    // so it also hides the action.
    return !parts.stream().allMatch(e -> StringLiteralExpression.class.isAssignableFrom(e.getElementClass()));
  }
}
