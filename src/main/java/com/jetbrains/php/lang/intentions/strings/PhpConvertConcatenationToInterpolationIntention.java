/*
 * Rewrites a PHP concatenation into one string by giving the shared interpolation base the
 * concatenation parts supplier as its source. The base checks whether every part can be embedded
 * and then replaces the expression. This class supplies only that source and two titles: a scalar
 * title used when every part is a literal or number, and an interpolation title otherwise.
 */
package com.jetbrains.php.lang.intentions.strings;

import com.intellij.codeInspection.util.IntentionName;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.strings.converters.PhpConcatenationStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringRepresentationConverter;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;

import org.jetbrains.annotations.NotNull;

public class PhpConvertConcatenationToInterpolationIntention extends PhpConvertToInterpolationIntentionBase<BinaryExpression> {
  @Override
  protected PhpStringRepresentationConverter<BinaryExpression> getFromRepresentationPartsSupplier() {
    return PhpConcatenationStringRepresentationConverter.INSTANCE;
  }

  @Override
  protected @NotNull String getInterpolationFixName() {
    return PhpBundle.message("intention.name.convert.concatenation.to.string.interpolation");
  }

  @Override
  protected @NotNull @IntentionName String getScalarFixName() {
    return PhpBundle.message("intention.name.convert.concatenation.to.scalar.value");
  }
}
