/*
 * Completes template variables in the replacement argument of a "\JetBrains\PhpStorm\Deprecated"
 * attribute. beforeCompletion widens the replaced range so that a variable is replaced through its
 * closing '%'. The provider checks that the caret is in the replacement parameter. It then offers
 * the deprecation template variables of the enclosing named element, matched against a prefix that
 * may contain '%'. Results go through PHP sorting.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.CharPattern;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.lang.inspections.PhpDeprecationInfoBasedQuickFixProvider;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;

import org.jetbrains.annotations.NotNull;

public class PhpDeprecatedTemplateVariablesCompletionContributor extends CompletionContributor implements DumbAware {
  public PhpDeprecatedTemplateVariablesCompletionContributor() {
    // Matches a leaf whose parent is a string literal and whose third ancestor is captured as a
    // Deprecated attribute.
    extend(
      CompletionType.BASIC,
      PlatformPatterns.psiElement()
        .withParent(StringLiteralExpression.class)
        .withSuperParent(3, PhpArrayShapeTypesCompletionContributor.createAttributeCaptureCondition("\\JetBrains\\PhpStorm\\Deprecated")),
      new PhpDeprecatedTemplateVariablesCompletionProvider()
    );
  }


  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    super.fillCompletionVariants(parameters, PhpCompletionSorting.addPhpSorting(parameters, result));
  }

  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
    int idEnd = context.getStartOffset();
    PsiElement at = context.getFile().findElementAt(idEnd);
    PsiElement string = at != null ? at.getParent() : null;
    if (!(string instanceof StringLiteralExpression)) return;
    CharSequence text = context.getEditor().getDocument().getCharsSequence();
    // The identifier ends right after the closing '%' of a template variable.
    for (; idEnd < text.length() && text.charAt(idEnd) != '%'; idEnd++) {
      // If the string ends before any '%', the default identifier end is kept.
      if (!string.getTextRange().containsOffset(idEnd)) return;
    }
    // Steps past the '%'. Example: with '%' found at offset 40, the identifier end becomes 41, so
    // "%na|me%" is replaced through "me%".
    idEnd += 1;
    // If the scan ran off the document, or the '%' is its last character, no offset is recorded.
    if (idEnd < text.length()) {
      context.getOffsetMap().addOffset(CompletionInitializationContext.IDENTIFIER_END_OFFSET, idEnd);
    }
  }

  private static class PhpDeprecatedTemplateVariablesCompletionProvider extends CompletionProvider<CompletionParameters> {

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {

      PsiElement position = parameters.getPosition();
      PhpAttribute attribute =
        (PhpAttribute)PhpPsiUtil.getParentByCondition(position, PhpAttribute.class::isInstance);

      if (attribute == null) {
        return;
      }

      PsiElement[] attributeParameters = attribute.getParameters();
      // Only the parameter that FunctionImpl treats as the replacement gets template variables;
      // other attribute arguments get nothing.
      if (FunctionImpl.getReplacementDeprecationAttributeParameter(attributeParameters) != position.getParent()) {
        return;
      }

      PhpNamedElement namedElement = (PhpNamedElement)PhpPsiUtil.getParentByCondition(attribute, PhpNamedElement.INSTANCEOF);
      // '%' counts as an identifier character, so a typed leading '%' stays in the prefix and is
      // matched against the templates.
      ElementPattern<Character> charPattern =
        PlatformPatterns.or(CharPattern.javaIdentifierPartCharacter(), PlatformPatterns.character().oneOf('%'));
      String prefix = CompletionUtil.findIdentifierPrefix(parameters.getPosition(), parameters.getOffset(), charPattern, charPattern);

      for (PhpDeprecationInfoBasedQuickFixProvider.PhpDeprecationTemplateVariable variable : PhpDeprecationInfoBasedQuickFixProvider.getDeprecationTemplateVariables(namedElement)) {
        result.withPrefixMatcher(prefix).addElement(LookupElementBuilder.create(variable.getTemplate()));
      }
    }
  }
}
