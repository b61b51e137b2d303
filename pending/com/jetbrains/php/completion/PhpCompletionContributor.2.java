package com.jetbrains.php.completion;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.CollectionPattern;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocCoversTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocDataProviderTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocExpectedExceptionTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocLangTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocThrowsTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import org.jetbrains.annotations.NotNull;

/**
 * Registers completion providers by PSI position. Every provider whose pattern matches runs, so
 * one position may receive several providers, e.g. ArrayIndex or ConstantReference. Being
 * DumbAware, the contributor is also consulted while indexes are not ready.
 */
public class PhpCompletionContributor extends CompletionContributor implements DumbAware {

  /**
   * A single instance is shared for the function-reference registration. Every other registration
   * creates its own provider instance.
   */
  private final static PhpFuncRefCompletionProvider PHP_FUNC_REF_COMPLETION_PROVIDER = new PhpFuncRefCompletionProvider();

  public PhpCompletionContributor() {
    // The leaf under a class reference inside catch (...). Its grandparent must be the Catch
    // itself.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withParent(ClassReference.class).withSuperParent(2, Catch.class),
           new PhpExceptionCompletionProvider());

    // extend binds one completion type per call, so each SMART registration repeats the BASIC
    // pattern with a separate provider instance.
    extend(CompletionType.SMART,
           PlatformPatterns.psiElement().withParent(ClassReference.class).withSuperParent(2, Catch.class),
           new PhpExceptionCompletionProvider());

    // The leaf sits three levels under the throw expression, as in the class name of throw new
    // X().
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(3, PhpThrowExpression.class),
           new PhpExceptionCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withSuperParent(3, PhpThrowExpression.class),
           new PhpExceptionCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, PhpDocExpectedExceptionTag.class),
           new PhpExceptionCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withSuperParent(2, PhpDocExpectedExceptionTag.class),
           new PhpExceptionCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, PhpDocThrowsTag.class),
           new PhpExceptionCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withSuperParent(2, PhpDocThrowsTag.class),
           new PhpExceptionCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Variable.class).withSuperParent(2, Catch.class),
           new PhpCatchVariableCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpReference.class),
           new PhpOpeningTagCompletionProvider());

    // Three providers share the same array index position, and each contributes its own kind of
    // key suggestion.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, ArrayIndex.class), new PhpArrayIndexCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, ArrayIndex.class), new PhpArrayShapeIndexCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, ArrayIndex.class), new PhpRegexpCapturedGroupNamesArrayIndexCompletionProvider());
    // Shape keys are offered both in an array key and in a bare value of an array literal. The
    // value case is limited to values whose parent is an ArrayCreationExpression.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, PlatformPatterns.psiElement(PhpElementTypes.ARRAY_KEY)), new PhpArrayShapeIndexCompletionProvider.PhpArrayShapeInLiteralCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement()
                                                   .withSuperParent(2, PlatformPatterns.psiElement(PhpElementTypes.ARRAY_VALUE).withParent(ArrayCreationExpression.class)),
           new PhpArrayShapeIndexCompletionProvider.PhpArrayShapeInLiteralCompletionProvider());

    // Variables are excluded so that namespace completion does not run on $name positions, which
    // the variable providers handle.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withParent(PlatformPatterns.psiElement(PhpReference.class).andNot(PlatformPatterns.psiElement(Variable.class))),
           new PhpNamespaceCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpDocRef.class), new PhpNamespaceCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpVariableCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpVariableCompletionProvider());
    // Accepts only string literals that isCompactFunctionVariable recognizes, so variable names
    // are offered inside those strings.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(compactFunctionCallArgument()), new PhpVariableCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(compactFunctionCallArgument()), new PhpVariableCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Variable.class), new PhpVariableCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(Variable.class), new PhpVariableCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, StandardPatterns.or(
      PlatformPatterns.psiElement(PhpElementTypes.EQUALITY_EXPRESSION),
      PlatformPatterns.psiElement(PhpElementTypes.BIT_EXPRESSION)
    )), new PhpExpectedReturnValuesCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement()
      .withSuperParent(2, PlatformPatterns.psiElement(PhpCase.class)), new PhpExpectedReturnValuesInStatementWithArgumentCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement()
      .withSuperParent(2, PlatformPatterns.psiElement(PhpReturn.class)), new PhpExpectedReturnValuesInStatementWithArgumentCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement()
      .withSuperParent(2, PlatformPatterns.psiElement(PhpMatchArm.class)), new PhpExpectedReturnValuesInMatchExpressionCompletionProvider());

    // Covers a bare argument, and an argument that is one operand of a bit expression such as A |
    // B. In that case the argument list is one level higher.
    extend(CompletionType.BASIC, StandardPatterns.or(PlatformPatterns.psiElement().withSuperParent(2, ParameterList.class),
                                                                  PlatformPatterns.psiElement().withSuperParent(2, PlatformPatterns.psiElement(PhpElementTypes.BIT_EXPRESSION)).withSuperParent(3, ParameterList.class)),
           new PhpExpectedFunctionArgumentsCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, PlatformPatterns.psiElement(AssignmentExpression.class)),
           new PhpExpectedPropertyValuesCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, PlatformPatterns.psiElement(BinaryExpression.class)),
           new PhpExpectedPropertyValuesCompletionProvider());

    extend(CompletionType.BASIC, INSIDE_GETENV_ARGUMENT, new PhpGetEnvArgumentCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(MemberReference.class), new PhpMemberRefCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpCallableMethod.class), new PhpMemberRefCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(MemberReference.class), new PhpMemberRefCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpMemberRefCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpMemberRefCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpQualifiedFunctionAndConstantCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpQualifiedFunctionAndConstantCompletionProvider());

    // withSuperParent(1, ...) is the same test as withParent.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(1, PhpDocPsiElement.class), new PhpDocCompletionProvider());
    // A doc identifier directly inside a tag value also gets doc completion, not just direct
    // children of PhpDocPsiElement.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement(PhpDocTokenTypes.DOC_IDENTIFIER).withSuperParent(1, PlatformPatterns.psiElement(PhpDocElementTypes.phpDocTagValue)),
           new PhpDocCompletionProvider());

    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withSuperParent(2, PhpDocDataProviderTag.class), new PhpDataProviderTagCompletionProvider());

    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withSuperParent(2, PhpDocCoversTag.class), new PhpCoversTagCompletionProvider());
    // This tag is matched by its name through getDocTagNamedPattern rather than by a tag class.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withSuperParent(2, PlatformPatterns.psiElement(PhpDocTag.class)
             .with(PhpCompletionUtil.getDocTagNamedPattern("@coversDefaultClass"))),
           new PhpCoversTagCompletionProvider());

    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withSuperParent(2, PhpDocLangTag.class), new PhpLangTagCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(FunctionReference.class), PHP_FUNC_REF_COMPLETION_PROVIDER);

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpNamespace.class), new PhpNamespaceCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpGoto.class), new PhpGotoLabelCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Parameter.class), new TypeHintSuggestionsProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Field.class), new TypeHintSuggestionsProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Parameter.class), new PhpParameterNameFromDocTagsProvider());
    // Matches a class reference whose following leaf is not a variable token, so a type hint
    // already followed by its $name is skipped.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PlatformPatterns.psiElement(PhpElementTypes.CLASS_REFERENCE).
                                                           beforeLeaf(StandardPatterns.not(PlatformPatterns.psiElement(PhpTokenTypes.VARIABLE)))),
           new PhpParameterNameFromDocTagsProvider());

    // The third ancestor of the leaf is checked with CONSTRUCTOR_PATTERN, so this provider runs
    // only for parameters of that kind of declaration.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Parameter.class).
      withSuperParent(3, PlatformPatterns.psiElement().with(CONSTRUCTOR_PATTERN)), new PhpFieldNamesForConstructorParametersCompletionProvider());

    // Foreach key and value completion is registered at two depths, with the foreach as second or
    // as third ancestor.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, ForeachStatement.class),
           new PhpForeachKeyAndValueCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(3, ForeachStatement.class),
           new PhpForeachKeyAndValueCompletionProvider());

    // A leaf inside parentheses gets cast completion unless its parent is a string literal, so
    // text inside a quoted string is not treated as a cast.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement()
             .withParent(StandardPatterns.not(PlatformPatterns.psiElement(StringLiteralExpression.class)))
             .withSuperParent(2, ParenthesizedExpression.class),
           new PhpCastCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, ParameterList.class),
           new PhpSmartFunctionParametersCompletionProvider());

    // Only an identifier directly under a class declaration, i.e. its name, gets the file-name
    // suggestion.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(PhpTokenTypes.IDENTIFIER).withParent(PhpClass.class),
           new PhpClassNameByFileNameCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(StringLiteralExpression.class),
           new PhpStringLiteralClassesCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(StringLiteralExpression.class),
           new PhpRegExpPatternModifierCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(functionCallArgument(PlatformPatterns.psiElement(StringLiteralExpression.class))),
           new PhpFunctionNamesInStringLiteralCompletionProvider());
    // Limited to files accepted by META_FILE_PATTERN. Elsewhere the same argument position is
    // served by the general argument providers.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, ParameterList.class)
                                                  .inVirtualFile(PlatformPatterns.virtualFile().with(META_FILE_PATTERN)),
           new PhpArgumentSetCompletionProvider());

    // The array literal itself must be a direct call argument. For a leaf in a string element, as
    // in f(['A', 'b']), the array is the third ancestor.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(StringLiteralExpression.class)
             .withSuperParent(3, functionCallArgument(PlatformPatterns.psiElement(ArrayCreationExpression.class))),
           new PhpClassAndMethodNamesInStringLiteralCompletionProvider());
    // Covers string elements of arrays whose first element is a reference, wherever the array
    // appears.
    extend(CompletionType.BASIC, methodRefInArray(), new PhpClassAndMethodNamesInStringLiteralCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(StringLiteralExpression.class),
           new PhpTestMockMethodCompletionProvider());

    // PhpReference is a broad parent. Every provider registered for it, and for its more specific
    // forms above, runs on the same position.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpReference.class), new PhpGlobalCompletionProviderFacade());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(PhpReference.class), new PhpGlobalCompletionProviderFacade());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpUndeclaredVariableCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpUndeclaredVariableCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Variable.class), new PhpUndeclaredVariableCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(Variable.class), new PhpUndeclaredVariableCompletionProvider());
  }

  @NotNull
  private static PsiElementPattern.Capture<StringLiteralExpression> compactFunctionCallArgument() {
    PsiElementPattern.Capture<StringLiteralExpression> pattern = PlatformPatterns.psiElement(StringLiteralExpression.class)
      .with(new PatternCondition<StringLiteralExpression>("compact function call argument") {
        @Override
        public boolean accepts(@NotNull StringLiteralExpression expression, ProcessingContext context) {
          return PhpControlFlowBuilder.isCompactFunctionVariable(expression);
        }
      });
    return pattern;
  }

  /**
   * Requires the given element to be a direct argument: its parent is the ParameterList and its
   * grandparent the FunctionReference. Nested expressions inside an argument do not match.
   */
  private static PsiElementPattern.Capture<? extends PsiElement> functionCallArgument(PsiElementPattern.Capture<? extends PsiElement> pattern) {
    return pattern.withParent(ParameterList.class).withSuperParent(2, FunctionReference.class);
  }

  /**
   * String literal inside an array literal whose first element holds a reference, e.g. [$object, 'method'].
   */
  private static PsiElementPattern.Capture<? extends PsiElement> methodRefInArray() {
    // Only PhpPsiElement children are kept, so brackets, commas and whitespace are dropped and
    // "first" means the first array element. In [$object, 'method'] that element is the one
    // wrapping $object, and the pattern asks that it have a PhpReference child.
    CollectionPattern<PsiElement> firstIsRef = StandardPatterns.collection(PsiElement.class).first(PlatformPatterns.psiElement().withChild(PlatformPatterns.psiElement(PhpReference.class)));
    PsiElementPattern.Capture<ArrayCreationExpression> arrayWithFirstRef =
      PlatformPatterns.psiElement(ArrayCreationExpression.class).withChildren(StandardPatterns.collection(PsiElement.class)
                                                                                .filter(PlatformPatterns.psiElement(PhpPsiElement.class), firstIsRef));
    // Leaf, then StringLiteralExpression, then array value, then ArrayCreationExpression, so the
    // array sits three levels up. A string in the first slot is not matched, because the first
    // element must hold a reference.
    return PlatformPatterns.psiElement().withParent(StringLiteralExpression.class)
      .withSuperParent(3, arrayWithFirstRef);
  }
}
