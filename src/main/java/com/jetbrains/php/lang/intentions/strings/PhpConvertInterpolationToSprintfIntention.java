/*
 * Offers to rewrite an interpolated PHP string literal as a sprintf call. The interpolation
 * converter finds the literal and splits it into parts. The sprintf base then rejects forbidden
 * places and builds the call. No part check is added, so the inherited default, which accepts any
 * part list, applies.
 */
package com.jetbrains.php.lang.intentions.strings;

import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.strings.converters.PhpInterpolationStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringRepresentationConverter;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpConvertInterpolationToSprintfIntention
  extends PhpConvertToSprintfIntentionBase<StringLiteralExpression> {

  @Override
  protected PhpStringRepresentationConverter<StringLiteralExpression> getFromRepresentationPartsSupplier() {
    return PhpInterpolationStringRepresentationConverter.INSTANCE;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("convert.string.interpolation.to.sprintf.call");
  }

  @Override
  public @NotNull String getText() {
    return PhpBundle.message("convert.string.interpolation.to.sprintf.call");
  }
}
