/*
 * Turns a PHP sprintf call into an interpolated string through the shared interpolation base,
 * which rejects parts that cannot be embedded. This class only names the sprintf converter as the
 * source. It gives a scalar title for the case where every part is a literal or number, and an
 * interpolation title otherwise.
 */
package com.jetbrains.php.lang.intentions.strings;

import com.intellij.codeInspection.util.IntentionName;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.strings.converters.PhpSprintfStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringRepresentationConverter;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

import org.jetbrains.annotations.NotNull;

public class PhpConvertSprintfToInterpolationIntention extends PhpConvertToInterpolationIntentionBase<FunctionReference> {
  @Override
  protected PhpStringRepresentationConverter<FunctionReference> getFromRepresentationPartsSupplier() {
    return PhpSprintfStringRepresentationConverter.INSTANCE;
  }

  @Override
  protected @NotNull String getInterpolationFixName() {
    return PhpBundle.message("intention.name.convert.sprintf.call.to.string.interpolation");
  }

  @Override
  protected @NotNull @IntentionName String getScalarFixName() {
    return PhpBundle.message("intention.name.convert.sprintf.call.to.scalar.value");
  }
}
