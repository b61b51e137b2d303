/*
 * Splits an interpolated PHP string literal into parts with the interpolation converter and
 * rebuilds them as a concatenation with the concatenation converter. The shared base finds the
 * literal at the caret, checks the parts and replaces the literal with the built expression. The
 * family name and text share one message key.
 */
package com.jetbrains.php.lang.intentions.strings;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.strings.converters.PhpConcatenationStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpInterpolationStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringPartDescriptor;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringRepresentationConverter;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpConvertInterpolationToConcatenationIntention
  extends PhpConvertStringRepresentationIntentionBase<StringLiteralExpression, BinaryExpression> {
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public @NotNull String getFamilyName() {
    return PhpBundle.message("convert.string.interpolation.to.concatenation");
  }

  @Override
  public @NotNull String getText() {
    return PhpBundle.message("convert.string.interpolation.to.concatenation");
  }

  @Override
  protected PhpStringRepresentationConverter<StringLiteralExpression> getFromRepresentationPartsSupplier() {
    // The source side decides which literal at the caret is the target and how its content is cut
    // into parts.
    return PhpInterpolationStringRepresentationConverter.INSTANCE;
  }

  @Override
  protected PhpStringRepresentationConverter<BinaryExpression> getToConverter() {
    return PhpConcatenationStringRepresentationConverter.INSTANCE;
  }

  @Override
  protected boolean isAvailable(Project project,
                                StringLiteralExpression targetElement,
                                List<PhpStringPartDescriptor> parts) {
    // Needs at least two parts to have something to join. A literal that the converter returns as
    // zero parts or one part is left alone: size 1 fails, size 2 passes.
    return parts.size() > 1;
  }
}
