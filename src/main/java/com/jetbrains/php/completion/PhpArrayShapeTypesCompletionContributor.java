/*
 * Offers completions inside string literals of an array given to the
 * \JetBrains\PhpStorm\ArrayShape attribute. The constructor registers one provider for two PSI
 * shapes: a string that is a plain value of the shape array, and a string that is a value inside a
 * key/value element of that array. fillCompletionVariants runs the registered providers only when
 * the project's language level supports attributes. The provider adds PHPDoc type names first,
 * then class names from the string-literal class provider.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;

import static com.intellij.patterns.PlatformPatterns.psiElement;

/**
 * Contributes completions for the {@code \JetBrains\PhpStorm\ArrayShape} attribute
 */
public class PhpArrayShapeTypesCompletionContributor extends CompletionContributor implements DumbAware {
  /**
   * Matches any attribute whose FQN names the ArrayShape class. It is built once and reused by
   * ARRAY_SHAPE.
   */
  private static final PsiElementPattern.@NotNull Capture<PhpAttribute> ARRAY_SHAPE_ATTRIBUTE = createAttributeCaptureCondition("\\JetBrains\\PhpStorm\\ArrayShape");
  /**
   * The attribute must be the array's grandparent in the PSI tree, so only an array placed
   * directly in the attribute's argument list matches.
   */
  private static final ElementPattern<? extends PsiElement> ARRAY_SHAPE = psiElement(ArrayCreationExpression.class)
    .withSuperParent(2, ARRAY_SHAPE_ATTRIBUTE);

  /**
   * Builds a pattern for attributes with the given fully qualified name, using
   * PhpLangUtil.equalsClassNames rather than plain string equality. The condition's debug name is
   * the short class name followed by "Attribute".
   */
  public static @NotNull PsiElementPattern.Capture<PhpAttribute> createAttributeCaptureCondition(@NotNull final String fqn) {
    PsiElementPattern.Capture<PhpAttribute> capture = psiElement(PhpAttribute.class).with(new PatternCondition<PhpAttribute>(PhpLangUtil.toShortName(fqn) + "Attribute") {
      @Override
      public boolean accepts(@NotNull PhpAttribute attribute, ProcessingContext context) {
        return PhpLangUtil.equalsClassNames(attribute.getFQN(), fqn);
      }
    });

    return capture;
  }

  public PhpArrayShapeTypesCompletionContributor() {
    // Covers a string literal that is a plain value directly inside the shape array: the literal's
    // third ancestor is the shape array itself.
    extend(CompletionType.BASIC, psiElement()
                            .withParent(StringLiteralExpression.class) // ['|']
                            .withSuperParent(2, psiElement(PhpElementTypes.ARRAY_VALUE)) // [ '|value' ]
                            .withSuperParent(3, ARRAY_SHAPE), // [ '' => Type ], [ '' => \Vendor\Package\ClassConst::class ]
           new PhpArrayShapesTypesCompletionProvider()
    );
    // Covers a value that belongs to a key/value element of the shape array, which is one level
    // deeper and needs the extra ArrayHashElement step.
    extend(CompletionType.BASIC, psiElement()
                            .withParent(StringLiteralExpression.class) // ['|']
                            .withSuperParent(2, psiElement(PhpElementTypes.ARRAY_VALUE)) // [ '|value' ]
                            .withSuperParent(3, psiElement(ArrayHashElement.class).withParent(ARRAY_SHAPE)), // [ '' : Type, '' : '' ]
           new PhpArrayShapesTypesCompletionProvider()
    );
  }

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // Returns without any completions when attributes are unsupported, so neither registered
    // provider runs.
    if (!PhpLanguageFeature.ATTRIBUTES.isSupported(parameters.getPosition().getProject())) {
      return;
    }

    super.fillCompletionVariants(parameters, result);
  }

  private static class PhpArrayShapesTypesCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Type names are added before class names; both go into the same result set.
      PhpCompletionContributor.addPhpDocTypes(result);
      PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.addCompletions(parameters, result);
    }
  }
}
