/*
 * Converts a PHP sprintf call into a concatenation. The sprintf converter locates the call and
 * yields its parts, and the concatenation converter builds the binary expression that the shared
 * base puts in place of the call. The title and the family name come from the same message key.
 */
package com.jetbrains.php.lang.intentions.strings;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.strings.converters.PhpConcatenationStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpSprintfStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringPartDescriptor;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringRepresentationConverter;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpConvertSprintfToConcatenationIntention extends PhpConvertStringRepresentationIntentionBase<FunctionReference, BinaryExpression> {
  @Override
  protected PhpStringRepresentationConverter<FunctionReference> getFromRepresentationPartsSupplier() {
    return PhpSprintfStringRepresentationConverter.INSTANCE;
  }

  @Override
  protected PhpStringRepresentationConverter<BinaryExpression> getToConverter() {
    return PhpConcatenationStringRepresentationConverter.INSTANCE;
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return PhpBundle.message("intention.name.convert.sprintf.call.to.concatenation");
  }

  @Override
  public @NotNull String getText() {
    return PhpBundle.message("intention.name.convert.sprintf.call.to.concatenation");
  }

  @Override
  protected boolean isAvailable(Project project, FunctionReference targetElement, List<PhpStringPartDescriptor> parts) {
    // Offered only when the call yields two or more parts. With one part there is no operand to
    // join it with, so the action stays hidden; an empty list is hidden too.
    return parts.size() > 1;
  }
}
